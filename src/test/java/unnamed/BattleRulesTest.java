/*
 * Checks battle, level, effect, party and set-bonus rules directly against the game's loaded data,
 * with the shared emulator started once through startGame. strike builds a fresh hero and forest
 * monster, wires them into two BattleUnits with the target linked back to its attacker, and
 * resolves a skill between them. It leaves the characters and units in static fields so tests can
 * read the damage and combo count afterwards. The other tests build a Character, StatusEffects, a
 * Party or an equipment slot array by hand and check the numbers the game's methods produce.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hit, damage, level, effect and party rules, on the game's own hero (hero.bin 0), forest monster (10) and skills (trick.bin). */
public class BattleRulesTest extends GameHarness {

    /**
     * startGame returns at once after its first call, so this class reuses the game launched by
     * any earlier test class.
     */
    @BeforeClass
    public static void start() {
        startGame();
    }

    /**
     * Reassigned by every strike call; the tests read them after it because strike returns only
     * the action state.
     */
    private static Character hero, monster;
    private static BattleUnit attacker, target;

    /** the hero strikes the monster with a skill (1 攻击; 4 狂暴斩, sure to hit, power 40); returns the action state */
    private static int strike(int skillId, int heroCrit, int monsterMiss) {
        // New characters on each call, so the baoji and miss values set by an earlier strike never
        // carry over.
        hero = GameManager.heroConfig.createCharacter(0);
        monster = GameManager.heroConfig.createCharacter(10);
        hero.setStat("baoji", heroCrit);
        monster.setStat("miss", monsterMiss);
        attacker = new BattleUnit();
        attacker.stats = hero;
        target = new BattleUnit();
        target.stats = monster;
        // Links the target to the attacker; the combo count checked later is read from that
        // attacker.
        target.attacker = attacker;
        Skill skill = GameManager.findSkillCopy(skillId);
        skill.owner = hero;
        skill.target = target;
        return skill.resolve();
    }

    @Test
    public void anAttackMissesAnEvasiveTargetButASureSkillHits() {
        // With miss at 200 the plain attack (skill 1) returns state 1, a miss, while the sure-hit
        // skill 4 still returns 0.
        assertEquals(1, strike(1, 0, 200));
        assertEquals(0, strike(4, 0, 200));
    }

    @Test
    public void damageIsAttackPlusPowerLessTheDefenceShareAndACriticalHitDoesMore() {
        // A crit rate of -1000 rules out a critical hit, and miss 0 rules out a dodge, so the
        // plain formula applies.
        assertEquals(0, strike(4, -1000, 0));
        // Worked example: def 100 gives d = 0.5, a reduction of 0.5 x 0.85 / 1.5 ≈ 0.283, so
        // damage = (act + 40) x 0.717.
        double d = monster.getStat("def") * 0.005;
        double damage = (hero.getStat("act") + 40) * (1 - d * 0.85 / (d + 1));
        // Damage is stored as a negative change on the target; a tolerance of 1 allows for integer
        // rounding.
        assertEquals(-damage, target.actionValue, 1);
        assertEquals(1, attacker.comboCount);

        // A crit rate of 1000 forces the critical hit, which multiplies the same damage by 1.8.
        strike(4, 1000, 0);
        assertEquals(-damage * 1.8, target.actionValue, 2);
        assertEquals(2, attacker.comboCount);
    }

    @Test
    public void experienceRaisesLevelsUpToTheTopLevel() {
        Character c = GameManager.heroConfig.createCharacter(0);
        assertEquals(40, c.getExp()); // 10 x level^2 + 30 x level
        // 39 of the 40 needed at level 1 raises no level.
        assertEquals(0, c.gainExperience(39));
        // 1 completes level 1; level 2 needs 10 x 4 + 30 x 2 = 100, which the other 100 meets
        // exactly, so two levels are gained and no experience is left over.
        assertEquals(2, c.gainExperience(1 + 100));
        assertEquals(3, c.level);
        assertEquals(0, c.currentExp);
        assertTrue(c.levelChanged);

        // This call with false adds no level even for 500.
        assertEquals(0, c.gainExp(500, false));
        assertEquals(3, c.level);

        // At level 60, the top level, any surplus leaves currentExp held at that level's
        // requirement and the level unchanged.
        c.setLevel(60);
        assertEquals(1, c.gainExperience(100000));
        assertEquals(60, c.level);
        assertEquals(c.getExp(), c.currentExp);
    }

    @Test
    public void anEffectOfValueMinusOneCountsWhenAppliedAndWhenReverted() {
        BattleUnit unit = new BattleUnit();
        unit.stats = GameManager.heroConfig.createCharacter(0);
        StatusEffect amulet = new StatusEffect(), boots = new StatusEffect();
        // Both effects use value -1. Type 8 drives buffGuard; type 9 with mode -1 drives both
        // seals. Each counter goes 0 to 1 on execute and back to 0 on revert.
        amulet.type = 8;
        amulet.value = -1;
        boots.type = 9;
        boots.value = -1;
        boots.mode = -1;
        amulet.setTarget(unit);
        boots.setTarget(unit);
        amulet.execute((byte) 1);
        boots.execute((byte) 1);
        assertEquals(1, unit.stats.buffGuard);
        assertEquals(1, unit.stats.meleeSeal);
        assertEquals(1, unit.stats.rangedSeal);
        amulet.revert();
        boots.revert();
        assertEquals(0, unit.stats.buffGuard);
        assertEquals(0, unit.stats.meleeSeal);
        assertEquals(0, unit.stats.rangedSeal);
    }

    @Test
    public void aNewMemberTakesTheFirstFreeSlotAndAnEmptyPartySharesNoExp() {
        Party party = new Party();
        // Sharing experience with no members runs without error, and the average level stays 0.
        party.shareExp(100, true);
        assertEquals(0, party.getAverageLevel());
        Unit hero = Input.gameManager.findUnit(50), chief = Input.gameManager.findUnit(51);
        Unit apprentice = Input.gameManager.findUnit(53);
        party.addMember(hero);
        party.addMember(apprentice);
        // Deactivating the hero frees slot 0, so the chief, added later, fills it ahead of the
        // apprentice in slot 1.
        party.deactivate(hero);
        party.addMember(chief);
        assertSame(chief, party.getActive()[0]);
        assertSame(apprentice, party.getActive()[1]);
    }

    @Test
    public void theUltimateSetBonusIsGivenOnce() {
        Character c = GameManager.heroConfig.createCharacter(0);
        // The table is indexed by classId - 1, so class ids start at 1.
        int[] set = SetEquipTable.ultimateItemIds[c.classId - 1];
        c.slots = new Slot[set.length];
        for (int i = 0; i < set.length; i++) {
            c.slots[i] = new Slot((byte) 0);
            c.slots[i].item = new ItemInfo();
            c.slots[i].item.id = (short) set[i];
        }
        int strength = c.getStat("liliang");
        // Called twice; the strength bonus of 150 must be added only once.
        SetEquipTable.applySetBonus(c, top());
        SetEquipTable.applySetBonus(c, top());
        assertEquals(strength + 150, c.getStat("liliang"));
        // Closes the messages applySetBonus put on screen, so the next test does not start behind
        // a dialog.
        while (top() instanceof DialogBox) {
            press(FIRE);
        }
    }
}
