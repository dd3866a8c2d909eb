package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Character {

    public int gold, kills, steps;
    public boolean dirty = false;

    private final ItemList attributes = new ItemList();
    public short auxId, nameId;
    public short classId, cmpBase;
    public byte mode;

    private int expTotal;
    public int currentExp;
    public byte level = 1;
    public int currentHp;

    public Slot[] slots;
    public byte rank;
    public boolean levelChanged = false;
    public final ItemList skills = new ItemList();
    public final ItemList buffs = new ItemList();
    private short[][] learnedSkills; // id, level needed,
                                     // gained flag
    public int currentMp;

    public int currentEnergy;
    public short[][] skillEffects;
    public String[] attributeNames = { "liliang",
            "minjie", "sudu", "zhili", "tizhi",
            "benneng", "act", "def", "miss",
            "mingzhong", "baoji", "dikang", "hp", "mp" };
    public byte weaponType;

    public byte armorType;

    public byte helmType;

    public byte bootsType;

    public byte ringType;

    public byte amuletType;

    public byte shieldType;

    public byte charmType;

    public byte gloveType;

    public byte beltType;

    public byte capeType;

    public int reserveA;

    public int reserveB;

    public int levelUpCounter;

    public Character() {
        ResourceTable.copyTo(attributes);
    }

    public final String getName() {
        return GameData.getString(nameId);
    }

    public final void read(DataInputStream stream) throws IOException {
        level = stream.readByte();
        currentExp = stream.readInt();
        currentEnergy = stream.readInt();
        setLevel(level);
        for (int i = 0; i < slots.length - 1; i++) {
            if (stream.readBoolean()) {
                ItemInfo item = ItemInfo.read(stream);
                slots[i].item = item;
                equipItem(item);
            }
        }
        readAttributes(stream);
        gold = stream.readInt();
        kills = stream.readInt();
        steps = stream.readInt();
        dirty = stream.readBoolean();
        resetHpMp();
    }

    public final void writeAttributes(DataOutputStream stream)
            throws IOException {
        for (int i = 0; i < attributeNames.length; i++) {
            Attribute attribute = getAttribute(attributeNames[i]);
            attribute.write(stream);
        }
    }

    public final void readAttributes(DataInputStream stream)
            throws IOException {
        for (int i = 0; i < attributeNames.length; i++) {
            Attribute attribute = getAttribute(attributeNames[i]);
            attribute.read(stream);
        }
    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(level);
        stream.writeInt(currentExp);
        stream.writeInt(currentEnergy);
        for (int i = 0; i < slots.length - 1; i++) {
            if (slots[i].item != null) {
                stream.writeBoolean(true);
                ItemInfo.write(slots[i].item, stream);
            }
            else {
                stream.writeBoolean(false);
            }
        }
        writeAttributes(stream);
        stream.writeInt(gold);
        stream.writeInt(kills);
        stream.writeInt(steps);
        stream.writeBoolean(dirty);
    }

    public final void readTemplate(DataInputStream stream, boolean reset)
            throws IOException {
        int id;
        byte count;
        byte type = stream.readByte();
        mode = stream.readByte();
        switch (type) {
            case 0: {
                classId = stream.readShort();
                cmpBase = stream.readShort();
                stream.readByte();
                stream.readByte();
                break;
            }
            case 1: {
                cmpBase = stream.readShort();
                stream.readByte();
                stream.readByte();
                nameId = stream.readShort();
                break;
            }
            case 2: {
                cmpBase = stream.readShort();
                int n = stream.readShort();
                nameId = (short) n;
                break;
            }
            default:
                break;
        }
        rank = stream.readByte();
        if ((count = stream.readByte()) > 0) {
            for (int i = 0; i < count; i++) {
                id = stream.readByte();
                final Attribute attribute = findAttribute(id);
                attribute.reset();
                attribute.setY(stream.readInt());
                attribute.scale = stream.readByte();
            }
        }
        if ((count = stream.readByte()) > 0) {
            if (type != 2) {
                slots = new Slot[count + 1];
                for (int i = 0; i < count; i++) {
                    int n = stream.readShort();
                    byte byte03 = stream.readByte();
                    slots[i] = new CharacterSlot(this, n, byte03);
                }
                slots[count] = new CharacterSlot(this, 1, 0);
            }
            else {
                skillEffects = new short[count][];
                for (int i = 0; i < count; i++) {
                    int n2;
                    final byte byte04 = stream.readByte();
                    switch (byte04) {
                        case 0: {
                            skillEffects[i] = new short[4];
                            skillEffects[i][0] = byte04;
                            skillEffects[i][1] = stream
                                    .readShort();
                            skillEffects[i][2] = stream
                                    .readShort();
                            short n3 = stream.readShort();
                            skillEffects[i][3] = n3;
                            break;
                        }
                        case 4: {
                            id = stream.readInt();
                            skillEffects[i] = new short[id + 2];
                            skillEffects[i][0] = byte04;
                            if (id > 0) {
                                for (n2 = 1; n2 <= id; n2++) {
                                    skillEffects[i][n2] = stream.readShort();
                                }
                            }
                            n2 = stream.readShort();
                            skillEffects[i][id + 1] = (short) n2;
                            break;
                        }
                        default: {
                            skillEffects[i] = new short[3];
                            skillEffects[i][0] = byte04;
                            skillEffects[i][1] = stream
                                    .readShort();
                            skillEffects[i][2] = stream
                                    .readShort();
                            break;
                        }
                    }
                }
            }
        }
        if (reset) {
            level = 30;
            currentExp = 0;
        }
        count = stream.readByte();
        learnedSkills = new short[count][];
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                learnedSkills[i] = new short[] {
                        stream.readShort(),
                        stream.readByte(), 0 };
            }
        }
        setLevel(level);
    }

    public final ItemList getSkillsOfType(byte type) {
        StatusEffect skill = null;
        int i = skills.size;
        final ItemList list = new ItemList(3, 1);
        for (int j = 0; j < i; j++) {
            if ((skill = (StatusEffect) skills
                    .get(j)).type == type) {
                list.add(skill);
            }
        }
        return list;
    }

    public final void addSkill(StatusEffect skill) {
        skill.targetRecord = this;
        skill.execute((byte) 1);
        skills.add(skill);
    }

    public final void removeSkill(StatusEffect skill) {
        removeSkillWithContext(skill, null);
    }

    public final void removeSkillWithContext(StatusEffect skill,
            BattleUnit unit) {
        if (unit != null) {
            skill.setTarget(unit);
        }
        else {
            skill.targetRecord = this;
        }
        skill.revert();
        skills.remove(skill);
        skill.setTarget(null);
    }

    public final void applyToSkills(byte type, BattleUnit unit) {
        StatusEffect skill = null;
        for (int i = skills.size, j = 0; j < i; j++) {
            skill = (StatusEffect) skills.get(j);
            skill.setTarget(unit);
            skill.execute(type);
        }
    }

    public final int getStat(String key) {
        if ("level".equals(key)) {
            return level;
        }
        if ("chp".equals(key)) {
            return currentHp;
        }
        if ("cmp".equals(key)) {
            return getCurrentPool((byte) 0);
        }
        if ("cexp".equals(key)) {
            return currentExp;
        }
        if ("exp".equals(key)) {
            return expTotal;
        }
        return getAttribute(key).getExtent();
    }

    public final int getStatById(int id) {
        return getStat(ResourceTable.keyById(id));
    }

    public final void setStat(String key, int v) {
        if ("level".equals(key)) {
            level = (byte) v;
        }
        else if ("chp".equals(key)) {
            setCurrentHp(v);
        }
        else if ("cmp".equals(key)) {
            adjustPool(v, (byte) 0);
        }
        else if ("cexp".equals(key)) {
            gainExperience(v);
        }
        getAttribute(key).setX(v);
    }

    public final void appendStat(String key, int v, StringBuffer s) {
        if ("level".equals(key)) {
            level = (byte) v;
        }
        else if ("chp".equals(key)) {
            setCurrentHp(v);
        }
        else if ("cmp".equals(key)) {
            adjustPool(v, (byte) 0);
        }
        else if ("cexp".equals(key)) {
            gainExperience(v);
        }
        s.append(ResourceTable.nameById(getAttribute(
                key).visible));

        if (v >= 0) {
            s.append("+");
            s.append(v);
        }
        else {
            s.append("-");
            s.append(-v);
        }

        getAttribute(key).moveX(v);
    }

    public final void resetEnergy() {
        currentEnergy = getStat("benneng");
    }

    public final Attribute getAttribute(String key) {
        return findAttribute(ResourceTable.idByKey(key));
    }

    public final Attribute findAttribute(int id) {
        Attribute attribute;
        for (int i = 0; i < attributes.size; i++) {
            attribute = (Attribute) attributes.get(i);
            if (attribute.visible == id) {
                return attribute;
            }
        }
        return null;
    }

    public final int getExp() {
        return getStat("exp");
    }

    public final int getMiss() {
        return getStat("miss");
    }

    public final void addCurrentHp(int v) {
        currentHp += v;
        setCurrentHp(currentHp);
    }

    public final void setCurrentHp(int v) {
        currentHp = v;
        if (currentHp >= getHp()) {
            currentHp = getHp();
        }
        else if (currentHp <= 0) {
            currentHp = 0;
        }
    }

    public final void adjustPool(int v, byte type) {
        switch (type) {
            case 0:
                currentMp += v;
                if (currentMp > getMp()) {
                    currentMp = getMp();
                }
                else if (currentMp < 0) {
                    currentMp = 0;
                }
                break;
            case 1:
                currentEnergy += v;
                if (currentEnergy > getMaxEnergy()) {
                    currentEnergy = getMaxEnergy();
                }
                else if (currentEnergy < 0) {
                    currentEnergy = 0;
                }
                break;
        }
    }

    public final int getCurrentPool(int type) {
        if (type == 0) {
            return currentMp;
        }
        else {
            return currentEnergy;
        }
    }

    public final void changePool(int v, byte type) {
        adjustPool(v, type);
    }

    public final void resetHpMp() {
        currentHp = getHp();
        adjustPool(getMp(), (byte) 0);
    }

    public final int getHp() {
        return getStat("hp");
    }

    public final int getMp() {
        return getStat("mp");
    }

    public final int getMaxEnergy() {
        return getStat("benneng");
    }

    public final int getSpeed() {
        return getStat("sudu");
    }

    public final void setLevel(int newLevel) {
        if (newLevel >= GameData.getConfigInt("maxlevel")) {
            newLevel = GameData.getConfigInt("maxlevel");
        }
        level = (byte) newLevel;
        for (int i = 0; i < learnedSkills.length; i++) {
            if (learnedSkills[i][1] <= newLevel
                    && learnedSkills[i][2] == 0) {
                addBuff(GameManager
                        .findSkillCopy(learnedSkills[i][0]));
                learnedSkills[i][2] = 1;
            }
        }
        expTotal = expForLevel(newLevel);
        applyLevelToAttributes(newLevel);
        resetHpMp();
    }

    private final void applyLevelToAttributes(int newLevel) {
        Attribute attribute = null;
        for (int i = 0; i < attributes.size; i++) {
            attribute = (Attribute) attributes.get(i);
            attribute.setPageIndex(newLevel);
        }
    }

    public final int gainExp(int v, boolean autoLevelUp) {
        currentExp += v;
        int count = 0;
        if (autoLevelUp) {
            while (currentExp >= getExp()) {
                if (levelUpCounter < 1) {
                    ++levelUpCounter;
                }
                currentExp -= getExp();
                count++;
                if (level >= GameData
                        .getConfigInt("maxlevel")) {
                    currentExp = getExp();
                    break;
                }
                levelChanged = true;
                setLevel(level + 1);
            }
            levelUpCounter = 0;
        }
        return count;
    }

    public final int gainExperience(int v) {
        return gainExp(v, true);
    }

    private static final int expForLevel(int level) {
        return GameUtil.powerOf(level, 2) * 10 + 30
                * level;
    }

    public final void dispose() {
        for (int i = 0; i < slots.length - 1; i++) {
            if (slots[i].item != null) {
                removeItemEffects(slots[i].item);
            }
        }
        for (int i = 0; i < buffs.size; i++) {
            ((Skill) buffs.get(i))
                    .removeEffects();
        }
        buffs.clear();
        learnedSkills = (short[][]) null;
        slots = null;
        java.lang.System.gc();
    }

    public final void addBuff(Skill buff) {
        buff.owner = this;
        if (!buff.isActive()) {
            buff.resolve();
        }
        buffs.add(buff);
    }

    public final ItemList getActiveBuffs() {
        Skill buff = null;
        ItemList list = new ItemList();
        for (int i = 0; i < buffs.size; i++) {
            buff = (Skill) buffs.get(i);
            if (buff.isActive()) {
                list.add(buff);
            }
        }
        return list;
    }

    public final ItemList getEquippedItems() {
        final int length = this.slots != null ? this.slots.length : 0;
        final ItemList itemList = new ItemList();
        for (int i = 0; i < length; ++i) {
            final ItemInfo item = this.slots[i].item;
            if (item != null && item.sprite != null) {
                itemList.add(item);
            }
        }
        itemList.trim();
        return itemList;
    }

    private final void removeItemEffects(ItemInfo item) {
        if (item == null) {
            return;
        }
        item.releaseSprites();
        if (item.attributes != null) {
            for (int i = 0; i < item.attributes.length; i++) {
                findAttribute(
                        ItemInfo
                                .getAttrType(item.attributes[i]))
                        .moveY(
                                -ItemInfo
                                        .getAttrValue(item.attributes[i]));
            }
        }
    }

    public final void equipItem(ItemInfo item) {
        if (item == null) {
            return;
        }
        item.initSprites(this);
        if (item.attributes != null) {
            for (int i = 0; i < item.attributes.length; i++) {
                findAttribute(
                        ItemInfo
                                .getAttrType(item.attributes[i]))
                        .moveY(
                                ItemInfo
                                        .getAttrValue(item.attributes[i]));
            }
        }
    }

    public static final void unequipFor(Character character,
            ItemInfo item) {
        character.removeItemEffects(item);
    }

}
