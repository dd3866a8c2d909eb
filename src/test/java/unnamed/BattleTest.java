package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles the game starts itself: the chief's 试炼 (juqing 3: script command 213 with boss.bin 1, the apprentice
 * on our side, or boss.bin 2, a level-15 monster), then the forest monster touching the hero.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameHarness {

    @BeforeClass
    public static void start() {
        newGame();
    }

    /**
     * Null outside a battle. Its state is 1 while a unit picks from the ring, 2 in the skill grid
     * and 4 while a target is picked.
     */
    static SpellMenu hud() {
        return BattleScreen.battleHud;
    }

    /**
     * Side 1 holds the party and side 2 the enemies.
     */
    static BattleUnit unit(int side, int i) {
        return BattleScreen.battleField.getUnits(side)[i];
    }

    /** the text of the message, question or menu on top */
    static String message() {
        // A menu's first option is appended, so a search for a menu entry such as 小试身手 finds it.
        String[] options = top() instanceof DialogBox ? (String[]) field(top(), DialogBox.class, "options") : null;
        return GameHarness.message() + (options == null ? "" : options[0]);
    }

    static void closeMessage() {
        // Capped at five presses, so a dialog that never closes cannot loop forever.
        for (int i = 0; i < 5 && top() instanceof DialogBox; i++) {
            press(FIRE);
        }
    }

    static void waitForMessage(final String text) {
        waitUntil(text, new Condition() {
            public boolean holds() {
                return message().indexOf(text) >= 0;
            }
        });
    }

    /** waits until a living party unit chooses from the ring */
    static void waitForRing() {
        waitUntil("the ring", new Condition() {
            public boolean holds() {
                // Also requires that no dialog covers the HUD, since a message can sit over the
                // ring in state 1.
                return hud() != null && hud().state == 1 && !(top() instanceof DialogBox);
            }
        });
    }

    /** turns the ring from where it starts (the unit's last command, else 攻击) to a command (0 攻击 ... 5 灭) and confirms */
    static void ring(int command) {
        // The first candidate is a byte pair; if its first byte is 1, its second byte is the last
        // command index. Example: from 3 to 0 takes (3 - 0 + 6) % 6 = 3 DOWN presses; from 0 to 1
        // wraps and takes 5.
        java.util.Vector last = hud().activeUnit.candidates;
        int at = last != null && last.size() > 0 && ((byte[]) last.elementAt(0))[0] == 1 ? ((byte[]) last.elementAt(0))[1] : 0;
        for (int i = 0; i < (at - command + 6) % 6; i++) {
            press(DOWN); // 2560 turns back one entry
        }
        press(FIRE);
    }

    /** talks to the chief (from where the story leaves the hero, or from in front of him) and picks 试炼 option */
    static void chiefsTrial(boolean walk, int option) {
        // Walking is only needed from where the opening story leaves the hero; the FIRE presses
        // close the chief's first call-out until the map is on top again.
        if (walk) {
            walk(DOWN, DOWN);
            for (int i = 0; i < 6 && !(top() instanceof Game); i++) {
                press(FIRE); // the chief calls out the first time
            }
            walk(LEFT, LEFT);
        }
        walk(LEFT);
        press(FIRE, DOWN, FIRE);
        // Up to six presses, until the trial menu with 小试身手 is showing.
        for (int i = 0; i < 6 && message().indexOf("小试身手") < 0; i++) {
            press(FIRE);
        }
        // option is the number of DOWN presses: 0 picks the fight with the apprentice and 1 the
        // level-15 monster.
        for (int i = 0; i < option; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForRing();
    }

    @Test
    public void a_theChiefsScriptStartsABattle() {
        chiefsTrial(true, 0);
        assertTrue(Input.gameManager.currentScreen instanceof BattleScreen);
        assertEquals(2, BattleScreen.battleField.getUnits(1).length);
        assertEquals("学徒", unit(1, 1).stats.getName());
        assertEquals(1, BattleScreen.battleField.getUnits(2).length);
        assertSame(unit(1, 0), hud().activeUnit);
    }

    @Test
    public void aa_aRingIsDrawnOnAHeroWhoseClassHasNoRingAnimation() {
        BattleUnit apprentice = unit(1, 1);
        // aura 1 sends draw down the ring path; the test passes if draw throws nothing. The
        // finally block restores 0 for the tests that follow.
        apprentice.stats.aura = 1;
        try {
            apprentice.draw(new TranslatedCanvas(javax.microedition.lcdui.Image.createImage(240, 320)));
        } finally {
            apprentice.stats.aura = 0;
        }
    }

    @Test
    public void b_eachPartyUnitChoosesFromTheRingAndTheRightSoftKeyUndoes() {
        press(UP, FIRE); // 1280 turns to 技能
        assertEquals(2, hud().state);
        // State 4 means the attack now waits for a target.
        press(RIGHT_SOFT, DOWN, FIRE); // back, 2560 turns to 攻击, 5 confirms
        assertEquals(4, hud().state);
        press(FIRE); // the monster
        assertSame(unit(1, 1), hud().activeUnit);
        // The right soft key during the apprentice's turn goes back to the hero's choice, on the
        // ring again.
        press(RIGHT_SOFT);
        assertSame(unit(1, 0), hud().activeUnit);
        assertEquals(1, hud().state);
    }

    @Test
    public void c_mieAsksFor15000GoldAndRefusesWithoutIt() {
        // The hero's choice was undone, so the ring starts at 攻击 and one DOWN reaches 灭.
        press(DOWN, FIRE); // 2560 turns back to 灭
        waitForMessage("15000");
        press(FIRE);
        waitForMessage("余额不足！");
        press(FIRE);
        // The refusal leaves the starting gold untouched.
        assertEquals(1000, GameData.gold);
    }

    @Test
    public void d_escapeIsNotAllowedInTheChiefsBattle() {
        // The ring starts at the last command tried, so each single DOWN reaches the next entry: 逃
        // here, then 商店 and 物品 in the tests after.
        press(DOWN, FIRE);
        waitForMessage("不能使用逃!");
        press(FIRE);
        assertSame(unit(1, 0), hud().activeUnit);
    }

    @Test
    public void e_shopOpensTheMedicineShop() {
        press(DOWN, FIRE);
        assertEquals(2, ((ShopScreen) top()).level);
        press(FIRE, FIRE); // 生命药水
        waitForMessage("购买成功!");
        press(FIRE, RIGHT, FIRE, FIRE); // 魔法药水
        waitForMessage("购买成功!");
        press(FIRE, RIGHT, FIRE, FIRE); // 力量药水
        waitForMessage("购买成功!");
        // Three potions cost 1000 - 910 = 90.
        assertEquals(910, GameData.gold);
        assertEquals(3, GameManager.itemManager.slotsWithFlag(4).length);
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
        waitForRing();
    }

    @Test
    public void f_itemUsesAPotionAndRefusesOneForTheMap() {
        press(DOWN, FIRE, RIGHT, RIGHT, FIRE); // 物品, the bag, 力量药水
        waitForMessage("此物品无法在战斗中使用!");
        closeMessage();
        // Lowered so the potions have something to restore; the next round's test checks the
        // result.
        unit(1, 0).stats.currentHp = 20;
        unit(1, 0).stats.currentMp = 10;
        press(LEFT, LEFT, FIRE, FIRE); // 生命药水, on the hero
        assertSame(unit(1, 1), hud().activeUnit);
        // The used 生命药水 has left the page, so 魔法药水 is now its first slot.
        assertEquals("魔法药水", GameManager.itemManager.slotsWithFlag(4)[0].item.name);
    }

    @Test
    public void g_skillGridRefusesWithoutEnoughMagic() {
        press(UP, FIRE, FIRE); // the apprentice's 火球术
        waitForMessage("魔法不足！");
        press(FIRE, RIGHT_SOFT);
        assertEquals(1, hud().state);
        assertSame(unit(1, 1), hud().activeUnit);
    }

    /**
     * Static so the anonymous Condition can set them, and |= keeps a sighting from any poll,
     * because the number effect and the monster's acting state do not last.
     */
    static boolean numberShown, enemyActed;

    @Test
    public void h_attackDealsDamageShownAsNumbersAndTheEnemyActs() {
        final BattleUnit monster = unit(2, 0);
        numberShown = enemyActed = false;
        // One DOWN turns back from 技能, where the apprentice was left, to 攻击.
        press(DOWN, FIRE, FIRE); // the apprentice (a sure aim) attacks the monster
        waitUntil("the monster to be hit and to act", new Condition() {
            public boolean holds() {
                numberShown |= BattleScreen.getEffectList().size() > 0;
                enemyActed |= monster.state == 1;
                return monster.stats.currentHp < monster.stats.getHp() && enemyActed;
            }
        });
        assertTrue(numberShown);
        waitForRing();
    }

    @Test
    public void ha_eachPotionRestoresItsPoolAndCostsNothingElse() {
        final Character hero = unit(1, 0).stats;
        // 20 plus 50 from the potion, less one blow, is still above 30.
        assertTrue(hero.currentHp > 20 + 10); // 生命药水 in the round before: 50, less the monster's blow
        assertEquals(10, hero.currentMp);
        // Emptied so the poll below can see that 魔法药水 restores exactly 30.
        hero.currentMp = 0;
        ring(2);
        press(FIRE, FIRE); // 魔法药水, on the hero
        ring(0);
        press(FIRE);
        waitUntil("30 魔法", new Condition() {
            public boolean holds() {
                return hero.currentMp == 30;
            }
        });
        waitForRing();
        assertEquals("力量药水", GameManager.itemManager.slotsWithFlag(4)[0].item.name);
        // Restored so the hero starts the level-15 trial at full health.
        hero.currentHp = hero.getHp(); // full again for the trials after
    }

    @Test
    public void i_skillCastsAndTheBattleIsWon() {
        final BattleUnit hero = unit(1, 0);
        final int mp = hero.stats.currentMp;
        ring(1);
        press(FIRE, FIRE); // 火球术 on the monster
        ring(0);
        press(FIRE); // the apprentice attacks
        waitUntil("the cast", new Condition() {
            public boolean holds() {
                // 火球术 costs 8 magic.
                return hero.stats.currentMp == mp - 8;
            }
        });
        fightUntil("战斗胜利");
        press(FIRE);
        waitUntil("the rewards", new Condition() {
            public boolean holds() {
                return top() instanceof RewardDialog;
            }
        });
        press(FIRE);
        waitUntil("the map", new Condition() {
            public boolean holds() {
                return top() instanceof Game;
            }
        });
    }

    @Test
    public void j_aSkillWaitsForItsCooldown() {
        // The hero is already in front of the chief, so no walk is needed; option 1 is the fight
        // against the level-15 monster.
        chiefsTrial(false, 1);
        assertEquals(15, unit(2, 0).stats.level);
        ring(1);
        // RIGHT in the skill grid moves to the second skill.
        press(RIGHT, FIRE, FIRE); // 狂暴斩 on the monster
        waitForRing();
        ring(1);
        press(FIRE);
        waitForMessage("冷却回合未到！还需要2回合");
        closeMessage();
        press(RIGHT_SOFT);
        assertEquals(1, hud().state);
    }

    @Test
    public void k_defeatOffersToBuyTheLifeBack() {
        // The level-15 monster wins. Buying the life back costs 100 and refills the hero's health;
        // the second defeat is declined and leads to the main menu.
        int gold = GameData.gold;
        fightUntil("战斗失败");
        press(FIRE);
        waitForMessage("是否买活?需要100金币!");
        press(FIRE);
        waitForRing();
        assertEquals(gold - 100, GameData.gold);
        assertEquals(unit(1, 0).stats.getHp(), unit(1, 0).stats.currentHp);
        fightUntil("战斗失败");
        press(FIRE, DOWN, FIRE); // 不买
        waitUntil("the main menu", new Condition() {
            public boolean holds() {
                return top() instanceof MainMenuScreen;
            }
        });
    }

    @Test
    public void l_touchingTheMapMonsterStartsABattleWonForRewards() throws Exception {
        newGame();
        press(DOWN);
        // At most 14 steps while still on stage 1; stage 69 is the forest.
        for (int i = 0; i < 14 && GameData.stage == 1; i++) {
            press(RIGHT); // the village's east exit
        }
        waitUntil("the forest", new Condition() {
            public boolean holds() {
                return GameData.stage == 69 && top() instanceof Game;
            }
        });
        meetTheMonster();
        waitForRing();
        assertEquals(1, BattleScreen.battleField.getUnits(1).length);
        assertEquals(10, unit(2, 0).stats.auxId);
        int gold = GameData.gold;
        Character hero = unit(1, 0).stats;
        fightUntil("战斗胜利");
        press(FIRE);
        waitForMessage("勇士升至2级");
        assertEquals(2, hero.level);
        // 40 is exactly the level-1 requirement, so one win takes the hero to level 2.
        assertEquals(40, GameManager.battleExp);
        press(FIRE);
        assertTrue(top() instanceof RewardDialog);
        press(FIRE);
        waitUntil("the map", new Condition() {
            public boolean holds() {
                return top() instanceof Game;
            }
        });
        assertEquals(gold + GameManager.battleGold, GameData.gold);
        // Each looted item is expected in the last slot of its category page.
        for (int i = 0; i < GameManager.battleLoot.size; i++) {
            ItemInfo item = (ItemInfo) GameManager.battleLoot.get(i);
            Slot[] page = GameManager.itemManager.slotsWithFlag(item.category);
            assertEquals(item.id, page[page.length - 1].item.id);
        }
    }

    @Test
    public void m_escapeSucceedsOrFails() throws Exception {
        meetTheMonster(); // once it has rested
        // Up to ten escape attempts; a failure closes the 逃跑失败! message and tries again on the
        // next ring.
        for (int i = 0; i < 10 && !(top() instanceof Game); i++) {
            waitForRing();
            ring(4); // 逃
            waitUntil("the map or 逃跑失败!", new Condition() {
                public boolean holds() {
                    return top() instanceof Game || message().equals("逃跑失败!");
                }
            });
            closeMessage();
        }
        assertTrue(top() instanceof Game);
    }

    /** walks up to the forest monster until it touches the hero */
    static void meetTheMonster() throws Exception {
        java.lang.reflect.Field monsters = Game.class.getDeclaredField("monsters");
        monsters.setAccessible(true);
        java.lang.reflect.Field sprite = Monster.class.getDeclaredField("sprite");
        sprite.setAccessible(true);
        // monsters is read as a static field (get(null)), and the first monster's sprite gives its
        // position.
        AnimatedSprite monster = (AnimatedSprite) sprite.get(((java.util.Vector) monsters.get(null)).elementAt(0));
        for (int i = 0; i < 100 && !(Input.gameManager.currentScreen instanceof BattleScreen); i++) {
            int dx = monster.x - GameManager.player.getX(), dy = monster.y - GameManager.player.getY();
            // Within 12 on both axes the hero waits for the monster to move in.
            if (Math.abs(dx) < 12 && Math.abs(dy) < 12) {
                sleep(300);
            } else if (Math.abs(dx) > Math.abs(dy) == (i % 4 != 3)) {
                press(dx > 0 ? RIGHT : LEFT);
            } else {
                press(dy > 0 ? DOWN : UP);
            }
        }
    }

    /** every living party unit attacks until the message shows */
    static void fightUntil(String text) {
        // Up to 300 polls of 100 ms each; the final waitForMessage fails with a timeout if the
        // text never shows.
        for (int i = 0; i < 300 && message().indexOf(text) < 0; i++) {
            if (top() instanceof DialogBox) {
                press(FIRE);
            } else if (hud() != null && hud().state == 1) {
                ring(0);
                press(FIRE);
            }
            sleep(100);
        }
        waitForMessage(text);
    }
}
