package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Quests (mission.bin, tools/miss.txt), the quest log, barriers, the temple and the party viewer, played through one
 * new game: the chief offers quest 1 (kill), then 2 (talk to the merchant), who offers 3 (collect) and 4 (area).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest extends GameHarness {
    private static Character hero;

    /**
     * All tests share this one game. NAME_ASCENDING runs them from a_ to j_, and each starts where
     * the one before left the map, so renaming or reordering a test breaks the chain.
     */
    @BeforeClass
    public static void start() {
        newGame();
        toMap();
        // The hero's stats, kept for the exp and level checks of later tests.
        hero = GameManager.player.stats;
    }

    static Quest quest(int id) {
        return GameManager.missionManager.findEntry(id, false);
    }

    static Unit npc(int slot) {
        return Input.gameManager.findUnit(slot);
    }

    /** the goal line the quest's first step draws */
    static String goal(Quest q) {
        // Reads the private label field through reflection. Every quest in mission.bin has exactly
        // one step.
        return (String) field(q.steps[0], QuestStep.class, "label");
    }

    /** confirms speech and messages until the map has control again */
    static void toMap() {
        // Stops after at most 20 presses, so a dialog that never closes fails the assertion below
        // instead of looping. Both parts of the condition are needed, because a script can still
        // run while the map is on top.
        for (int i = 0; i < 20 && !(top() instanceof Game && !Input.gameManager.script.loaded); i++) {
            press(FIRE);
        }
        assertTrue(top() instanceof Game);
    }

    @Test
    public void a_theChiefOffersAQuestAndTakingItPlaysItsScript() {
        walk(DOWN, DOWN); // the chief calls out (juqing 2); the opening offered quest 1
        toMap();
        // Head icon values as these tests see them: 2 means a quest to offer, 6 a quest taken, and
        // 1 a quest ready to hand in.
        assertEquals(2, npc(51).iconOverlay);
        assertTrue(((Npc) npc(51)).entries.contains(quest(1)));
        walk(LEFT, LEFT, LEFT);
        press(FIRE, DOWN, DOWN, FIRE); // the chief's third entry
        assertEquals("接受了新的任务。", message());
        // Quest states as checked here: 2 is taken, 3 means every step is done, and 4 is handed
        // in.
        assertEquals(2, quest(1).state);
        assertEquals(6, npc(51).iconOverlay);
        assertEquals("目标：怪物(0/1)", goal(quest(1)));
        toMap();
    }

    @Test
    public void b_aKillCountsAndHandingInGivesGoldExpItemAndTheFactionCounter() {
        BattleTest.chiefsTrial(false, 0); // 试炼, 小试身手: the monster of quest 1
        BattleTest.fightUntil("战斗胜利");
        // Unlike toMap, this stops as soon as the map is on top, even while a script still runs.
        for (int i = 0; i < 20 && !(top() instanceof Game); i++) {
            press(FIRE);
        }
        assertEquals("目标：怪物(1/1)", goal(quest(1)));
        assertEquals(1, npc(51).iconOverlay);
        int gold = GameData.gold;
        // 50 is quest 1's exp reward in mission.bin.
        int exp = hero.currentExp + 50;
        int next = hero.getExp(); // the exp of the next level
        int potions = count(177);
        press(FIRE, DOWN, DOWN, FIRE);
        assertEquals(4, quest(1).state);
        assertEquals(gold + 200, GameData.gold);
        // A level-up keeps only the remainder. With 30 exp, 50 gained and 60 needed, the 80 leaves
        // 20.
        assertEquals(exp >= next ? exp - next : exp, hero.currentExp);
        assertEquals(potions + 1, count(177));
        // Quest 1 belongs to faction 1, which is counted at index 0.
        assertEquals(1, GameManager.questPoints[0]);
        assertEquals(2, npc(51).iconOverlay); // quest 2 is offered next
        toMap(); // the reward script ends with the barrier tutorial
    }

    @Test
    public void c_takingAQuestWithoutScriptOpensItsDetailAndTalkingCounts() {
        press(FIRE, DOWN, DOWN, FIRE);
        assertTrue(top() instanceof QuestDetail);
        assertEquals("目标:和商人谈谈", goal(quest(2)));
        press(RIGHT_SOFT);
        walk(RIGHT, RIGHT, UP, UP, UP, RIGHT, RIGHT, RIGHT, RIGHT, UP);
        press(FIRE); // the merchant
        assertSame(quest(2).steps[0], ((Npc) npc(52)).entries.lastElement());
        // Four DOWN presses pass the merchant's four shop entries to reach the quest step appended
        // last.
        press(DOWN, DOWN, DOWN, DOWN, FIRE); // after the four shops
        toMap();
        assertTrue(quest(2).steps[0].done);
        assertFalse(((Npc) npc(52)).entries.contains(quest(2).steps[0]));
        assertEquals(1, npc(51).iconOverlay);
        assertEquals(2, npc(52).iconOverlay); // miss 3 offers quest 3
    }

    @Test
    public void d_walkingIntoTheAreaAndCollectingCount() {
        press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        toMap(); // miss 5 takes quest 4 too
        assertEquals("目标：草药(0/3)", goal(quest(3)));
        assertEquals(2, quest(4).state);
        assertEquals("目标:池塘边", goal(quest(4))); // the detail draws it
        walk(DOWN, DOWN, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN); // to the pond's south bank
        toMap();
        assertTrue(quest(4).steps[0].done);
        assertEquals("目标：草药(3/3)", goal(quest(3)));
        assertEquals(3, quest(3).state);
        assertEquals(0, count(201)); // quest items go to the steps, not the bag
    }

    @Test
    public void e_handingInAtTheSecondFactionAndTheChiefsApprenticeJoins() {
        int gold = GameData.gold;
        walk(UP, UP, UP, UP, LEFT, LEFT, UP, UP, UP);
        press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        toMap();
        press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        toMap();
        assertEquals(4, quest(3).state);
        assertEquals(4, quest(4).state);
        // Quests 3 and 4 both belong to faction 2, so they give 2 at index 1.
        assertEquals(2, GameManager.questPoints[1]);
        // 魔法药水 is the item reward of quest 3.
        assertEquals(1, count(180));
        walk(DOWN, DOWN, LEFT, LEFT, LEFT, LEFT, DOWN, LEFT, LEFT, LEFT);
        press(FIRE, DOWN, DOWN, FIRE); // quest 2 at the chief
        toMap();
        assertEquals(2, GameManager.questPoints[0]);
        assertEquals(2, GameManager.party.getHeroes().length);
        // The money rewards of quests 3, 4 and 2 in mission.bin.
        assertEquals(gold + 150 + 50 + 100, GameData.gold);
    }

    @Test
    public void f_theQuestLogListsByFactionAndOkOpensTheDetail() {
        press(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE); // in-game menu: 任务
        QuestLog log = (QuestLog) top();
        // The open tab's quests, in list order.
        Quest[] tab = (Quest[]) field(log, QuestLog.class, "visibleItems");
        assertSame(quest(1), tab[0]);
        assertSame(quest(2), tab[1]);
        press(FIRE, DOWN, FIRE);
        assertSame(quest(2), field(top(), QuestDetail.class, "quest"));
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT);
        tab = (Quest[]) field(log, QuestLog.class, "visibleItems");
        assertSame(quest(3), tab[0]);
        assertSame(quest(4), tab[1]);
        press(RIGHT, FIRE); // an empty tab
        // An empty tab keeps no list, and FIRE leaves the log in state 0.
        assertNull(field(log, QuestLog.class, "visibleItems"));
        assertEquals(0, field(log, QuestLog.class, "state"));
        press(RIGHT_SOFT);
        assertFalse(top() instanceof QuestLog);
    }

    @Test
    public void g_aBarrierLevelsUpForGoldAndUseMakesItTheActiveOne() {
        assertTrue(BarrierScreen.unlocked); // the tutorial of quest 1's reward opened barriers and used the first
        assertTrue(Barrier.getByIndex(0).active);
        int gold = GameData.gold;
        press(DOWN, FIRE, FIRE, FIRE); // 结界, 升级
        assertEquals("是否升级?需要500金币!", message());
        press(FIRE, FIRE, FIRE, FIRE);
        assertEquals(3, Barrier.getByIndex(0).upgradeLevel);
        // Two upgrades: to level 2 for 500 and to level 3 for 1000.
        assertEquals(gold - 500 - 1000, GameData.gold);
        press(RIGHT, FIRE, FIRE, FIRE); // the second barrier: 500 for level 2
        assertEquals("金币不足", message());
        press(FIRE, FIRE, DOWN, FIRE);
        assertEquals("使用成功", message());
        assertTrue(Barrier.getByIndex(1).active);
        assertFalse(Barrier.getByIndex(0).active);
        assertEquals(1, BarrierScreen.activeIndex);
        // The barrier slot is the last of the hero's slots.
        assertEquals(1, ((Barrier) hero.slots[hero.slots.length - 1].item).type); // worn in the barrier slot
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void h_theTempleChangesTheJobOfALevel30HeroFor2000Gold() {
        walk(UP, UP, UP, UP, LEFT, LEFT, LEFT, LEFT);
        press(FIRE); // the priest's one entry, 转职, opens at once
        assertTrue(top() instanceof JobUpgradeScreen);
        press(FIRE, FIRE); // the hero, 狂战士
        assertEquals("等级不够", message());
        hero.setLevel(30); // what long play would give
        press(FIRE, DOWN, FIRE); // 神射手
        assertEquals("不是同一职业，不能进阶", message());
        press(FIRE, UP, FIRE);
        assertEquals("是否转职?需要花费2000金币!", message());
        press(FIRE);
        assertEquals("金币不足", message());
        // After the 2000 fee, 2500 leaves the 500 checked below.
        GameData.gold = 2500;
        press(FIRE, FIRE, FIRE);
        assertEquals("进阶成功,请重新穿戴装备", message());
        // hero.bin template 3, 狂战士, is the warrior's 0 plus 3.
        assertEquals(3, GameManager.player.characterId);
        assertEquals(500, GameData.gold);
        press(FIRE, FIRE, FIRE);
        assertEquals("已经进阶过了", message());
        press(FIRE, RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void i_thePartyViewerSwitchesMemberAndShowsStatsAndSkills() {
        press(RIGHT_SOFT, DOWN, DOWN, FIRE); // in-game menu: 属性
        PartyPanel panel = (PartyPanel) top();
        assertEquals(hero.getStat("liliang"), field(panel, PartyPanel.class, "strengthValue"));
        press(RIGHT);
        Character apprentice = Input.gameManager.findUnit(53).stats;
        assertSame(apprentice, field(panel, PartyPanel.class, "selected"));
        assertEquals(apprentice.getStat("zhili"), field(panel, PartyPanel.class, "intellectValue"));
        ItemGridPanel skills = (ItemGridPanel) field(panel, PartyPanel.class, "itemGrid");
        assertSame(apprentice.skills, field(skills, ItemGridPanel.class, "items"));
        assertEquals(2, apprentice.skills.size);
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void j_collectAndKillStepsCountOnlyTheirOwnEventsUpToTheGoal() {
        // A manager loaded anew from mission.bin, so its counts start at zero whatever the played
        // game did.
        QuestManager fresh = QuestManager.load(GameUtil.resourcePathFor((byte) 6, "mission", (byte) 2, false));
        Quest collect = fresh.findEntry(3, false);
        Quest kill = fresh.findEntry(1, false);
        // Kills come as int arrays and items as "id|count" strings. Each step counts only its own
        // kind.
        collect.onEvent(new int[] {201}); // kills are not items
        collect.onEvent("200|2"); // another item
        collect.onEvent("201|2");
        assertEquals("目标：草药(2/3)", goal(collect));
        kill.onEvent("201|2"); // items are not kills
        // Only a kill whose second value is 10, the template of quest 1's step, counts.
        kill.onEvent(new int[] {11, 5});
        assertEquals("目标：怪物(0/1)", goal(kill));
        kill.onEvent(new int[] {11, 10});
        assertEquals("目标：怪物(1/1)", goal(kill));
        assertEquals(3, kill.state); // its only step is done
        collect.onEvent("201|1");
        // 2 + 1 reaches the goal of 3, so the later 5 herbs add nothing.
        collect.onEvent("201|5"); // a done step counts no more
        assertEquals("目标：草药(3/3)", goal(collect));
        assertEquals(3, collect.state);
    }
}
