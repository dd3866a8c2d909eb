/*
 * Builds Character objects from template records in the archive and turns them into battle units
 * placed on fixed spots for each side. units is the single battle roster: join() appends to it,
 * heroId is the index at join time, beginRound() reorders it by speed, and lookups by id go
 * through getUnit(). load() and start() reset the roster state before a fight. draw() paints the
 * front unit last so it overlaps the others. Target selection filters living units with a bit mask
 * relative to the acting unit.
 */
package unnamed;

import java.io.IOException;

/**
 * 英雄与怪物模板 (hero.bin)，以及战场上的单位
 *
 * hero.bin 与资源包同格式: short n; n x (short id, short size); 然后 n 段数据,
 * 每段是一条 Character.readTemplate 记录。
 *
 * 战场: side 1 我方（右边），side 2 敌方（左边）; 单位的 heroId 是它在战场上的编号（脚本里的编号减一）。
 */
public final class HeroConfig extends ResourceArchive {
    // 战场上的单位，按出手顺序
    public BattleUnit[] units = new BattleUnit[0];

    // 正在近身攻击、画在最上面的单位
    private BattleUnit front;

    // 站位 [side - 1][第几个] = {x, y}
    private static final int[][][] spots = {
            { { 180, 140 }, { 205, 185 }, { 180, 230 } },
            { { 60, 140 }, { 35, 185 }, { 60, 230 } } };

    public static final HeroConfig fromResource(String path) {
        HeroConfig config = new HeroConfig();
        config.loadFromPath(path, false);
        return config;
    }

    public final String getName(int id) {
        return createCharacter(id).getName();
    }

    /**
     * Each call parses a fresh Character, so getName() builds a whole character just to read its
     * name.
     */
    public final Character createCharacter(int id) {
        Character character = new Character();
        try {
            character.readTemplate(getStream(id), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return character;
    }

    // 转职: 换成另一个模板
    public final void changeTemplate(Character character, int id, boolean reset) {
        // The old data is disposed before the new template is read into the same object, so
        // existing references to the character stay valid.
        character.dispose();
        try {
            character.readTemplate(getStream(id), reset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 我方队伍入场
    public final void load() {
        units = new BattleUnit[0];
        front = null;
        Unit[] party = GameManager.party.getActive();
        for (int i = 0; i < party.length; i++) {
            if (party[i] != null) {
                // Empty party slots are skipped, and heroes join visible on side 1.
                join((byte) 1, party[i].stats, true);
            }
        }
    }

    public final void start() {
        front = null;
        refresh();
    }

    // 按模板生成一个单位
    public final BattleUnit addUnit(byte side, int id, int level, boolean show) {
        Character character = createCharacter(id);
        character.auxId = (short) id;
        // A level of 0 or less keeps the template's own level.
        if (level > 0) {
            character.setLevel(level);
        }
        return join(side, character, show);
    }

    private final BattleUnit join(byte side, Character character, boolean show) {
        // The spot depends on how many units the side already has, wrapping every three. For
        // example, the fourth enemy reuses the first enemy spot at (60, 140).
        int[] spot = spots[side - 1][getUnits(side).length % 3];
        BattleUnit unit = new BattleUnit();
        unit.side = side;
        // heroId is the unit's index at join time, so ids run from 0 to n-1 even after
        // beginRound() reorders the array.
        unit.heroId = (byte) units.length;
        unit.visible = show;
        unit.attacker = unit;
        // A sprite id of 0 falls back to the class id.
        unit.init(GameManager.modeConfig.getSprite(character.spriteId > 0 ? character.spriteId : character.classId), character, spot[0], spot[1]);
        // A mode above 1 selects base skill 1; any other mode selects 0.
        unit.setBaseSkill((byte) (character.mode > 1 ? 1 : 0));
        BattleUnit[] list = new BattleUnit[units.length + 1];
        System.arraycopy(units, 0, list, 0, units.length);
        list[units.length] = unit;
        units = list;
        return unit;
    }

    public final BattleUnit getUnit(int id) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].heroId == id) {
                return units[i];
            }
        }
        return null;
    }

    // 一方的全部单位（含已倒下的），按编号
    public final BattleUnit[] getUnits(int side) {
        ItemList list = new ItemList();
        for (int i = 0; i < units.length; i++) {
            // Units are looked up by id, so the result stays in join order whatever the round
            // order is.
            BattleUnit unit = getUnit(i);
            if (unit.side == side) {
                list.add(unit);
            }
        }
        BattleUnit[] result = new BattleUnit[list.size];
        list.toArray(result);
        return result;
    }

    /**
     * 可选目标（活着的）: type 1 / 8 对方, 2 己方, 4 自己; 没有则 null
     */
    public final BattleUnit[] getTargets(int type, BattleUnit unit) {
        ItemList list = new ItemList();
        for (int i = 0; i < units.length; i++) {
            BattleUnit target = getUnit(i);
            // State 3 marks a fallen unit, and fallen units are never targets.
            if (target.state == 3) {
                continue;
            }
            // Bits 4 or 2 select the acting unit itself, bit 2 its allies, and bits 1 or 8 the
            // other side. For example, type 6 gives the actor and its allies, while type 1 gives
            // only living enemies.
            if (target == unit ? (type & 6) != 0 : target.side == unit.side ? (type & 2) != 0 : (type & 9) != 0) {
                list.add(target);
            }
        }
        if (list.size == 0) {
            return null;
        }
        BattleUnit[] result = new BattleUnit[list.size];
        list.toArray(result);
        return result;
    }

    // 选中的目标（编号 code）在前，再依次补足 range 个
    public final BattleUnit[] selectTargets(BattleUnit unit, int type, int code, int range) {
        BattleUnit[] found = getTargets(type, unit);
        if (found == null) {
            return null;
        }
        int first = 0;
        // If code matches no target, the selection starts at the first target.
        for (int i = 0; i < found.length; i++) {
            if (found[i].heroId == code) {
                first = i;
            }
        }
        BattleUnit[] result = new BattleUnit[Math.min(range, found.length)];
        for (int i = 0; i < result.length; i++) {
            // Wraps around the list. For example, with 3 targets, the chosen one at index 2 and a
            // range of 2, this gives indexes 2 then 0.
            result[i] = found[(first + i) % found.length];
        }
        return result;
    }

    public final boolean isDefeated(byte side) {
        for (int i = 0; i < units.length; i++) {
            // One unit whose checkDeath(false) is not 3 keeps the side alive. A side with no units
            // counts as defeated.
            if (units[i].side == side && units[i].checkDeath(false) != 3) {
                return false;
            }
        }
        return true;
    }

    // 回合开始: 按速度排出手顺序
    public final void beginRound() {
        // An insertion sort in descending order of speed; units with equal speed keep their
        // current order.
        for (int i = 1; i < units.length; i++) {
            BattleUnit unit = units[i];
            int j = i - 1;
            for (; j >= 0 && units[j].getSpeed() < unit.getSpeed(); j--) {
                units[j + 1] = units[j];
            }
            units[j + 1] = unit;
        }
    }

    public final void endRound() {
        for (int i = 0; i < units.length; i++) {
            units[i].endTurn();
        }
    }

    // 清掉上回合的指令，血尽的倒下
    public final void refresh() {
        for (int i = 0; i < units.length; i++) {
            BattleUnit unit = units[i];
            unit.clearCommand();
            // Only units that newly reach state 3 get setState, so units that have already fallen
            // are not set again.
            if (unit.state != 3 && unit.checkDeath(false) == 3) {
                unit.setState((byte) 3);
            }
        }
    }

    public final void setFront(BattleUnit unit) {
        front = unit;
    }

    public final void clearFront() {
        front = null;
    }

    public final void draw(TranslatedCanvas g) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != front) {
                units[i].draw(g);
            }
        }
        if (front != null) {
            front.draw(g);
        }
    }
}
