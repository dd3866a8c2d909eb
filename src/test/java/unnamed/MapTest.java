/*
 * These tests play one walk through the map screens of a new game, and each test starts where the
 * previous one left the hero, so the name order matters. Positions are checked in tiles of 16
 * pixels. The helpers block until a script, message or map change shows up. The tests share the
 * static `hero`, `GameData.stage`, `MapView.lockedStages` and the hint set by the chief's talk,
 * which test f reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The map screen after the opening story: one walk through the village (map 1) and the forest (map 69). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest extends GameHarness {
    /**
     * Taken from `GameManager.player` right after `newGame`; every tile check reads its pixel
     * position.
     */
    private static Unit hero;

    @BeforeClass
    public static void start() {
        newGame();
        hero = GameManager.player;
    }

    private static void assertTile(int x, int y) {
        // Integer division turns pixels into tiles; for example, x = 150 gives tile 9.
        assertEquals(x, hero.getX() / 16);
        assertEquals(y, hero.getY() / 16);
    }

    /** confirms through the running script until the map has the keys again */
    private static void playThrough() {
        // Waiting for the script to load comes first. Without it, the loop below could stop at
        // once, because the map is on top before the script starts.
        waitUntil("the script", new Condition() {
            public boolean holds() {
                return Input.gameManager.script.loaded;
            }
        });
        // Presses `FIRE` at most 10 times and stops as soon as `Game` is on top with no script
        // loaded. The assert below fails if that never happens.
        for (int i = 0; i < 10 && !(top() instanceof Game && !Input.gameManager.script.loaded); i++) {
            press(FIRE);
        }
        assertTrue(top() instanceof Game);
    }

    /** waits until the DialogBox on top shows the text */
    private static void waitForMessage(final String text) {
        waitUntil(text, new Condition() {
            public boolean holds() {
                // Matches a substring, so the helper accepts longer text around the wanted words.
                return message().indexOf(text) >= 0;
            }
        });
    }

    private static void waitForMap(final int stage) {
        waitUntil("map " + stage, new Condition() {
            public boolean holds() {
                // Both the stage and a `Game` on top must hold, because the stage number can
                // change before the map screen takes the keys again.
                return GameData.stage == stage && top() instanceof Game;
            }
        });
    }

    @Test
    public void a_theMapShowsTheHeroAfterTheOpeningStory() {
        assertEquals(1, GameData.stage);
        assertTrue(Game.activeUnits.contains(hero));
        assertTrue(Input.gameManager.view.units.contains(hero));
        assertTrue(hero.visible && hero.drawable);
        assertTile(9, 10);
    }

    @Test
    public void b_theDirectionKeysWalkTheHeroAndTheCameraFollows() throws Exception {
        int camX = GameManager.camera.getX(), camY = GameManager.camera.getY();
        walk(DOWN);
        assertTile(9, 11);
        // The camera moves by exactly one tile (16 pixels) on each step.
        assertEquals(camY + 16, GameManager.camera.getY());
        walk(RIGHT);
        assertTile(10, 11);
        assertEquals(camX + 16, GameManager.camera.getX());
        walk(LEFT);
        assertTile(9, 11);
        assertEquals(2, hero.state);
    }

    @Test
    public void c_theZonePlaysItsScriptOnce() throws Exception {
        walk(DOWN);
        assertTile(9, 12);
        playThrough();
        // Stepping off the zone and back on leaves no script loaded, so the zone does not replay.
        walk(UP, DOWN);
        assertTile(9, 12);
        assertFalse(Input.gameManager.script.loaded);
    }

    @Test
    public void d_fiveBeforeTheChiefOpensHisTalkMenuAndItsEntryPlaysAScript() throws Exception {
        // Three steps left from (9, 12) would reach (6, 12), but the chief blocks the last one,
        // which leaves the hero on (7, 12).
        walk(LEFT, LEFT, LEFT); // the chief stands on (6, 12)
        assertTile(7, 12);
        press(FIRE);
        assertTrue(top() instanceof TalkMenu);
        press(FIRE); // 交谈: juqing 2
        playThrough();
    }

    @Test
    public void e_fiveBeforeTheMerchantOpensHisShop() throws Exception {
        // Six steps right from (7, 12) reach (13, 12). Four steps up would reach (13, 8), but the
        // merchant stops the hero on (13, 9).
        walk(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, UP, UP, UP, UP); // the merchant stands on (13, 8)
        assertTile(13, 9);
        press(FIRE);
        assertTrue(top() instanceof TalkMenu);
        press(FIRE); // 买药品: shop 2
        assertTrue(top() instanceof ShopScreen);
        press(RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void f_keySevenShowsThePlotHint() {
        press(KEY7);
        assertTrue(top() instanceof TipPanel);
        // This value depends on test d having played the chief's talk.
        assertEquals(2, GameData.hintId); // set by the chief's talk (juqing 2)
        press(RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void g_theMenuEntriesOpenTheirScreensAndBackReturnsToTheMap() {
        // The array order matches the in-game menu, so entry i is reached with i `DOWN` presses
        // after `RIGHT_SOFT` opens the menu.
        Class[] screens = {InventoryScreen.class, ItemEquipScreen.class, PartyPanel.class, QuestLog.class,
            BarrierScreen.class, OptionsScreen.class};
        for (int i = 0; i < screens.length; i++) {
            press(RIGHT_SOFT);
            for (int j = 0; j < i; j++) {
                press(DOWN);
            }
            press(FIRE);
            assertSame(screens[i], top().getClass());
            assertFalse(Game.active);
            // The first `RIGHT_SOFT` closes the screen and the second closes the in-game menu.
            press(RIGHT_SOFT, RIGHT_SOFT);
            assertTrue(top() instanceof Game);
            assertTrue(Game.active);
        }
    }

    @Test
    public void h_theEastExitLeadsToTheForestWhereTheMonsterWanders() throws Exception {
        walk(DOWN, DOWN);
        // At most 8 steps right are taken, stopping as soon as the stage changes, so a missing
        // exit cannot loop forever.
        for (int i = 0; i < 8 && GameData.stage == 1; i++) {
            walk(RIGHT);
        }
        waitForMap(69);
        assertTile(1, 10);
        // Reflection reads the private `sprite` of the first entry in `Game`'s static `monsters`
        // vector.
        java.lang.reflect.Field f = Monster.class.getDeclaredField("sprite");
        f.setAccessible(true);
        java.lang.reflect.Field m = Game.class.getDeclaredField("monsters");
        m.setAccessible(true);
        final AnimatedSprite monster = (AnimatedSprite) f.get(((java.util.Vector) m.get(null)).elementAt(0));
        // These are final copies of the start position, so the anonymous `Condition` can compare
        // against them.
        final int x = monster.x, y = monster.y;
        waitUntil("the monster to move", new Condition() {
            public boolean holds() {
                // This is the Manhattan distance in pixels, so 8 is half a tile.
                return Math.abs(monster.x - x) + Math.abs(monster.y - y) > 8; // more than the jitter of a stuck one
            }
        });
    }

    @Test
    public void i_theClosedStoryEntranceTurnsTheHeroBack() throws Exception {
        // From (1, 10) the steps go to (1, 11), (2, 11), (2, 12), (2, 13) and then (1, 13).
        walk(DOWN, RIGHT, DOWN, DOWN, LEFT); // round the tile before it: the zone on (1, 13) closes it, openJuqing closed
        assertTile(1, 13);
        waitUntil("the entrance to close", new Condition() {
            public boolean holds() {
                // Waits for the zone's script to set the lock and to finish before the next step.
                return MapView.lockedStages[2] == 1 && !Input.gameManager.script.loaded;
            }
        });
        walk(LEFT);
        waitForMessage("是否进入");
        press(FIRE);
        waitForMessage("剧情尚未开通，无法进入");
        press(FIRE);
        assertEquals(69, GameData.stage);
        // After the refusal the hero is still in map 69, on the tile it stepped to.
        assertTile(0, 13);
        assertEquals(1, hero.state);
    }

    @Test
    public void j_theWestExitAsksAndLeadsBackWhereTheWaterStopsTheHero() throws Exception {
        // The hero steps back onto (1, 13), so the test waits until no script is loaded before
        // walking on.
        walk(RIGHT);
        waitUntil("the zone's script", new Condition() {
            public boolean holds() {
                return !Input.gameManager.script.loaded;
            }
        });
        // From (1, 13) the steps go to (2, 13), then up to (2, 10), then left to (0, 10).
        walk(RIGHT, UP, UP, UP, LEFT, LEFT);
        waitForMessage("是否进入");
        press(FIRE);
        waitForMap(1);
        assertTile(18, 11);
        walk(DOWN, DOWN);
        // Two `DOWN` presses move the hero only one tile, from row 11 to row 12.
        assertTile(18, 12);
    }
}
