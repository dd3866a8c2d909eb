/*
 * Holds one character's level, experience, HP, MP and energy pools, attribute list, equipment
 * slots, status effects and skills. readTemplate builds the fixed parts: header ids, attribute
 * overrides, slots or rewards, and level-gated skills. It must run before read, write, setLevel or
 * dispose, since they use slots or learnedSkills. Equipping adds an item's attribute bonuses and
 * removing subtracts them, so bonuses follow what is worn. setLevel grants due skills, recomputes
 * the experience threshold, pushes the level to every attribute and refills HP and MP, while read
 * and write mirror each other field for field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Character {

    /**
     * Counters saved with the character; read and write handle them in this order, after the
     * attributes.
     */
    public int set30Count, set50Count, activeSetLevel;
    public boolean setBonusApplied = false;

    /**
     * Filled once in the constructor from ResourceTable and searched by id through findAttribute,
     * so the first attribute with a given id wins.
     */
    private final ItemList attributes = new ItemList();
    public short auxId, nameId;
    public short spriteId, classId;
    public byte mode;

    /**
     * Experience needed for the next level; setLevel recomputes it from expForLevel and getStat
     * returns it for the key "exp".
     */
    private int expToLevel;
    public int currentExp;
    public byte level = 1;
    public int currentHp;

    /**
     * Built by readTemplate with one extra trailing slot; read, write and dispose stop before that
     * last slot.
     */
    public Slot[] slots;
    public byte immunityFlags;
    public boolean levelChanged = false;
    public final ItemList effects = new ItemList();
    public final ItemList skills = new ItemList();
    /**
     * setLevel sets the third entry to 1 once it has added the skill, so each skill is granted at
     * most once per template load.
     */
    private short[][] learnedSkills; // id, level needed,
                                     // gained flag
    public int currentMp;

    public int currentEnergy;
    /**
     * Filled only by type 2 templates; each row begins with its kind, and readTemplate shows the
     * layouts.
     */
    public short[][] rewards;
    /**
     * This order fixes the layout used by writeAttributes and readAttributes, so data written with
     * a different order or length no longer reads back correctly.
     */
    public String[] attributeNames = { "liliang",
            "minjie", "sudu", "zhili", "tizhi",
            "benneng", "act", "def", "miss",
            "mingzhong", "baoji", "dikang", "hp", "mp" };
    public byte physicalSeal;

    public byte magicSeal;

    public byte rangedSeal;

    public byte meleeSeal;

    public byte aura;

    public byte buffGuard;

    public byte attackGuard;

    public byte charmType;

    public byte confusion;

    public byte regen;

    public byte poison;

    public int regenPercent;

    public int poisonDamage;

    /**
     * Raised to at most 1 while gainExp is levelling up and set back to 0 when that loop ends.
     */
    public int levelUpCounter;

    public Character() {
        ResourceTable.copyTo(attributes);
    }

    public final String getName() {
        return GameData.getString(nameId);
    }

    /**
     * Reads data produced by write and needs slots and learnedSkills from an earlier readTemplate.
     * setLevel runs before items and attributes are read, and the closing resetHpMp refills HP and
     * MP against the final attribute values.
     */
    public final void read(DataInputStream stream) throws IOException {
        level = stream.readByte();
        currentExp = stream.readInt();
        currentEnergy = stream.readInt();
        // Applies level-based values and grants due skills before any item bonus is added on top.
        setLevel(level);
        // The trailing slot is not stored, matching write.
        for (int i = 0; i < slots.length - 1; i++) {
            if (stream.readBoolean()) {
                ItemInfo item = ItemInfo.read(stream);
                slots[i].item = item;
                equipItem(item);
            }
        }
        readAttributes(stream);
        set30Count = stream.readInt();
        set50Count = stream.readInt();
        activeSetLevel = stream.readInt();
        setBonusApplied = stream.readBoolean();
        resetHpMp();
    }

    /**
     * Writes one record per name in attributeNames order; a name with no attribute gives null and
     * throws NullPointerException here.
     */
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

    /**
     * Layout: level byte, experience int, energy int, then for each slot but the last a presence
     * flag followed by the item when true, then attributes, the three set counters and the bonus
     * flag.
     */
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
        stream.writeInt(set30Count);
        stream.writeInt(set50Count);
        stream.writeInt(activeSetLevel);
        stream.writeBoolean(setBonusApplied);
    }

    /**
     * Stream order: type byte, mode byte, type-specific header, immunity flags, attribute
     * overrides, then slots (types 0 and 1) or rewards (type 2), then learned skills. With reset,
     * level becomes 30 and experience 0 before the closing setLevel, which caps the level and
     * grants every learned skill whose needed level is reached.
     */
    public final void readTemplate(DataInputStream stream, boolean reset)
            throws IOException {
        int id;
        byte count;
        byte type = stream.readByte();
        mode = stream.readByte();
        // Type 0 gives sprite and class ids, type 1 class and name ids, type 2 class and name ids;
        // single bytes that are read and dropped are skipped fields, and any other type reads no
        // header.
        switch (type) {
            case 0: {
                spriteId = stream.readShort();
                classId = stream.readShort();
                stream.readByte();
                stream.readByte();
                break;
            }
            case 1: {
                classId = stream.readShort();
                stream.readByte();
                stream.readByte();
                nameId = stream.readShort();
                break;
            }
            case 2: {
                classId = stream.readShort();
                nameId = stream.readShort();
                break;
            }
            default:
                break;
        }
        immunityFlags = stream.readByte();
        // Each override is an attribute id byte, a bonus int and a level-step byte; the attribute
        // is reset before the bonus is set, and an id with no attribute throws
        // NullPointerException.
        if ((count = stream.readByte()) > 0) {
            for (int i = 0; i < count; i++) {
                id = stream.readByte();
                final Attribute attribute = findAttribute(id);
                attribute.reset();
                attribute.setBonus(stream.readInt());
                attribute.levelStep = stream.readByte();
            }
        }
        if ((count = stream.readByte()) > 0) {
            // Example: count 3 gives four slots, three read from the stream plus a fixed one with
            // part mask 1 and group 0.
            if (type != 2) {
                slots = new Slot[count + 1];
                for (int i = 0; i < count; i++) {
                    int partMask = stream.readShort();
                    byte group = stream.readByte();
                    slots[i] = new CharacterSlot(this, partMask, group);
                }
                slots[count] = new CharacterSlot(this, 1, 0);
            }
            else {
                rewards = new short[count][];
                for (int i = 0; i < count; i++) {
                    final byte kind = stream.readByte();
                    switch (kind) {
                        // Kind 0 rows are {0, a, b, c} from three shorts.
                        case 0: {
                            rewards[i] = new short[4];
                            rewards[i][0] = kind;
                            rewards[i][1] = stream
                                    .readShort();
                            rewards[i][2] = stream
                                    .readShort();
                            rewards[i][3] = stream.readShort();
                            break;
                        }
                        // Kind 4 reads an int n, then n shorts, then one more: n = 2 gives {4, s1,
                        // s2, last}, length n + 2.
                        case 4: {
                            id = stream.readInt();
                            rewards[i] = new short[id + 2];
                            rewards[i][0] = kind;
                            if (id > 0) {
                                for (int j = 1; j <= id; j++) {
                                    rewards[i][j] = stream.readShort();
                                }
                            }
                            rewards[i][id + 1] = stream.readShort();
                            break;
                        }
                        // Any other kind gives {kind, a, b} from two shorts.
                        default: {
                            rewards[i] = new short[3];
                            rewards[i][0] = kind;
                            rewards[i][1] = stream
                                    .readShort();
                            rewards[i][2] = stream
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
        // The count is a signed byte; zero gives an empty array, so setLevel has no skills to
        // grant.
        count = stream.readByte();
        learnedSkills = new short[count][];
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                learnedSkills[i] = new short[] {
                        stream.readShort(),
                        stream.readByte(), 0 };
            }
        }
        // Runs after the overrides so attribute.setLevel sees the new bonuses and level steps.
        setLevel(level);
    }

    /**
     * Builds a new list on each call, so callers can change it without touching effects; only
     * exact type matches are kept.
     */
    public final ItemList getEffectsOfType(byte type) {
        StatusEffect effect = null;
        int i = effects.size;
        final ItemList list = new ItemList(3, 1);
        for (int j = 0; j < i; j++) {
            if ((effect = (StatusEffect) effects
                    .get(j)).type == type) {
                list.add(effect);
            }
        }
        return list;
    }

    /**
     * The effect runs with code 1 against this record before it joins the list.
     */
    public final void addEffect(StatusEffect effect) {
        effect.targetRecord = this;
        effect.execute((byte) 1);
        effects.add(effect);
    }

    public final void removeEffect(StatusEffect effect) {
        removeEffectWithContext(effect, null);
    }

    /**
     * With a unit, the revert is aimed at that unit, otherwise at this record; either way the
     * target is cleared after removal.
     */
    public final void removeEffectWithContext(StatusEffect effect,
            BattleUnit unit) {
        if (unit != null) {
            effect.setTarget(unit);
        }
        else {
            effect.targetRecord = this;
        }
        effect.revert();
        effects.remove(effect);
        effect.setTarget(null);
    }

    /**
     * Every effect is retargeted to unit and is left pointing at it after executing.
     */
    public final void applyEffects(byte type, BattleUnit unit) {
        StatusEffect effect = null;
        for (int i = effects.size, j = 0; j < i; j++) {
            effect = (StatusEffect) effects.get(j);
            effect.setTarget(unit);
            effect.execute(type);
        }
    }

    /**
     * "level", "chp", "cmp", "cexp" and "exp" read fields directly; any other key goes through the
     * attribute list, and a key with no attribute throws NullPointerException.
     */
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
            return expToLevel;
        }
        return getAttribute(key).getValue();
    }

    public final int getStatById(int id) {
        return getStat(ResourceTable.keyById(id));
    }

    /**
     * The special keys act first: "cexp" adds v as experience with automatic level-up rather than
     * setting it, and "cmp" adds v to MP with clamping. Every key, special or not, then sets that
     * attribute's base, so the key must name an attribute.
     */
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
        getAttribute(key).setBase(v);
    }

    /**
     * Handles special keys as setStat does, but appends a change label and adds v to the attribute
     * base. Example: v = -5 appends the attribute's display name then "-5"; v = 3 appends "+3".
     */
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
                key).id));

        if (v >= 0) {
            s.append("+");
            s.append(v);
        }
        else {
            s.append("-");
            s.append(-v);
        }

        getAttribute(key).addBase(v);
    }

    /**
     * Fills energy to its maximum, the "benneng" attribute.
     */
    public final void resetEnergy() {
        currentEnergy = getStat("benneng");
    }

    public final Attribute getAttribute(String key) {
        return findAttribute(ResourceTable.idByKey(key));
    }

    /**
     * Linear search that returns null when no attribute has the id.
     */
    public final Attribute findAttribute(int id) {
        Attribute attribute;
        for (int i = 0; i < attributes.size; i++) {
            attribute = (Attribute) attributes.get(i);
            if (attribute.id == id) {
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

    /**
     * Clamps to the range 0 to getHp(): with a maximum of 100, 130 becomes 100 and -5 becomes 0.
     */
    public final void setCurrentHp(int v) {
        currentHp = v;
        if (currentHp >= getHp()) {
            currentHp = getHp();
        }
        else if (currentHp <= 0) {
            currentHp = 0;
        }
    }

    /**
     * Type 0 changes MP, clamped to 0..getMp(); type 1 changes energy, clamped to
     * 0..getMaxEnergy(); other types change nothing.
     */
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

    /**
     * Any type other than 0 returns energy.
     */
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

    /**
     * Adding the full maximum to an MP of zero or more reaches or passes the maximum, so the clamp
     * leaves MP exactly at maximum.
     */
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

    /**
     * Caps the level at config "maxlevel" and grants each learned skill whose needed level is
     * reached and not yet granted. It then sets the threshold, updates all attributes and refills
     * HP and MP. learnedSkills must already exist.
     */
    public final void setLevel(int newLevel) {
        if (newLevel >= GameData.getConfigInt("maxlevel")) {
            newLevel = GameData.getConfigInt("maxlevel");
        }
        level = (byte) newLevel;
        for (int i = 0; i < learnedSkills.length; i++) {
            if (learnedSkills[i][1] <= newLevel
                    && learnedSkills[i][2] == 0) {
                addSkill(GameManager
                        .findSkillCopy(learnedSkills[i][0]));
                learnedSkills[i][2] = 1;
            }
        }
        expToLevel = expForLevel(newLevel);
        applyLevelToAttributes(newLevel);
        resetHpMp();
    }

    private final void applyLevelToAttributes(int newLevel) {
        Attribute attribute = null;
        for (int i = 0; i < attributes.size; i++) {
            attribute = (Attribute) attributes.get(i);
            attribute.setLevel(newLevel);
        }
    }

    /**
     * Each pass subtracts the current threshold and levels up, and getExp is read again after
     * setLevel changes it. Example: threshold 50 and experience 0, gaining 120 leaves 70 after one
     * level-up, then tests 70 against the new threshold. At max level, experience is pinned to the
     * threshold and the loop stops. Returns how many thresholds were passed, including that last
     * one.
     */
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

    /**
     * The threshold is ten times GameUtil.powerOf(level, 2) plus 30 per level.
     */
    private static final int expForLevel(int level) {
        return GameUtil.powerOf(level, 2) * 10 + 30
                * level;
    }

    /**
     * Strips bonuses of every slot but the last and the effects of every skill, then drops skills,
     * learned skills and slots; read, write, setLevel and dispose then need a fresh readTemplate.
     */
    public final void dispose() {
        for (int i = 0; i < slots.length - 1; i++) {
            if (slots[i].item != null) {
                removeItemEffects(slots[i].item);
            }
        }
        for (int i = 0; i < skills.size; i++) {
            ((Skill) skills.get(i))
                    .removeEffects();
        }
        skills.clear();
        learnedSkills = (short[][]) null;
        slots = null;
        java.lang.System.gc();
    }

    /**
     * A non-active skill is resolved as it is added, after its owner is set.
     */
    public final void addSkill(Skill skill) {
        skill.owner = this;
        if (!skill.isActive()) {
            skill.resolve();
        }
        skills.add(skill);
    }

    public final ItemList getActiveSkills() {
        Skill skill = null;
        ItemList list = new ItemList();
        for (int i = 0; i < skills.size; i++) {
            skill = (Skill) skills.get(i);
            if (skill.isActive()) {
                list.add(skill);
            }
        }
        return list;
    }

    /**
     * Checks every slot, including the trailing one, and keeps only items that carry a skill; with
     * no slots the list is empty.
     */
    public final ItemList getEquippedItems() {
        final int length = this.slots != null ? this.slots.length : 0;
        final ItemList itemList = new ItemList();
        for (int i = 0; i < length; ++i) {
            final ItemInfo item = this.slots[i].item;
            if (item != null && item.skill != null) {
                itemList.add(item);
            }
        }
        itemList.trim();
        return itemList;
    }

    /**
     * The inverse of equipItem: releases the item's skills and subtracts each encoded value from
     * the bonus of the attribute its type names.
     */
    private final void removeItemEffects(ItemInfo item) {
        if (item == null) {
            return;
        }
        item.releaseSkills();
        if (item.attributes != null) {
            for (int i = 0; i < item.attributes.length; i++) {
                findAttribute(
                        ItemInfo
                                .getAttrType(item.attributes[i]))
                        .addBonus(
                                -ItemInfo
                                        .getAttrValue(item.attributes[i]));
            }
        }
    }

    /**
     * Each entry in item.attributes packs a type and a value that ItemInfo decodes; the value is
     * added to that attribute's bonus, and a type with no attribute throws NullPointerException.
     */
    public final void equipItem(ItemInfo item) {
        if (item == null) {
            return;
        }
        item.initSkills(this);
        if (item.attributes != null) {
            for (int i = 0; i < item.attributes.length; i++) {
                findAttribute(
                        ItemInfo
                                .getAttrType(item.attributes[i]))
                        .addBonus(
                                ItemInfo
                                        .getAttrValue(item.attributes[i]));
            }
        }
    }

    /**
     * Lets slot classes strip an item's bonuses through the private removeItemEffects.
     */
    public static final void unequipFor(Character character,
            ItemInfo item) {
        character.removeItemEffects(item);
    }

}
