/*
 * These tests drive the main menu with key presses from its first entry and check the screen that
 * results. The tests run in name order and share one started game and the static `menu` reference.
 * Each test reaches an entry with `choose`. Most then call `backToFirstEntry`, so the next test
 * can count its `DOWN` presses from entry 0. Test f skips that step, and test g relies on the
 * cursor still standing on entry 6.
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

/** The main menu's entries, driven through the canvas from the menu's first entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends GameHarness {
    /**
     * Captured once in `start`; the tests compare `top()` against it by identity to prove the same
     * menu object is back on top.
     */
    private static MainMenuScreen menu;

    @BeforeClass
    public static void start() {
        startGame();
        // The cast assumes `startGame` leaves the main menu current; any other screen throws here
        // and fails the whole class.
        menu = (MainMenuScreen) Input.gameManager.currentScreen;
    }

    /** moves the cursor from entry 0 to the given entry and confirms it */
    private static void choose(int entry) {
        // For example, `choose(3)` presses `DOWN` three times and then `FIRE`, which assumes the
        // cursor starts on entry 0.
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Undoes the `DOWN` presses of `choose`, so it must be given the same entry number the test
     * chose.
     */
    private static void backToFirstEntry(int entry) {
        for (int i = 0; i < entry; i++) {
            press(UP);
        }
    }

    @Test
    public void a_menuIsShownAfterLoading() {
        assertSame(menu, top());
        assertEquals(1, MainMenuScreen.screenState);
        assertEquals(100, GameData.loadProgress);
    }

    @Test
    public void b_continueShowsEmptySlotsAndBackReturns() {
        choose(1);
        assertTrue(top() instanceof SaveSlotDialog);
        // Slot 0 of `loadNames()` is the first save slot's label, and here it shows the empty-slot
        // text.
        assertEquals("无存档", Input.gameManager.loadNames()[0]);
        press(FIRE); // an empty slot does not load
        assertTrue(top() instanceof SaveSlotDialog);
        press(RIGHT_SOFT);
        assertSame(menu, top());
        // Restores the cursor to entry 0 for test c.
        backToFirstEntry(1);
    }

    @Test
    public void c_soundTogglesAndBackReturns() {
        // The flag is recorded rather than assumed, so the test holds for either starting setting.
        // The two `FIRE` presses leave it as it was for later tests.
        boolean before = Input.soundEnabled;
        choose(2);
        assertEquals(5, MainMenuScreen.screenState);
        press(FIRE);
        assertEquals(!before, Input.soundEnabled);
        press(FIRE);
        assertEquals(before, Input.soundEnabled);
        press(RIGHT_SOFT);
        assertEquals(1, MainMenuScreen.screenState);
        backToFirstEntry(2);
    }

    @Test
    public void d_helpPagesAndBackReturns() {
        choose(4);
        assertTrue(top() instanceof HelpScreen);
        // The menu is hidden while help covers it and is visible again once `RIGHT_SOFT` returns.
        assertFalse(menu.visible);
        press(DOWN);
        press(RIGHT_SOFT);
        assertSame(menu, top());
        assertTrue(menu.visible);
        backToFirstEntry(4);
    }

    @Test
    public void e_aboutShowsAndBackReturns() {
        choose(5);
        assertEquals(3, MainMenuScreen.screenState);
        press(RIGHT_SOFT);
        assertEquals(1, MainMenuScreen.screenState);
        backToFirstEntry(5);
    }

    @Test
    public void f_exitAsksAndNoStays() {
        // No `backToFirstEntry` follows in this test, so the cursor is left on entry 6 for test g.
        choose(6);
        assertEquals(9, MainMenuScreen.screenState);
        press(LEFT_SOFT);
        assertEquals(1, MainMenuScreen.screenState);
        // Answering the exit prompt with `LEFT_SOFT` must leave the harness's `requests` empty.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void g_exitYesLeavesThroughTheMoreGamesPage() {
        // `FIRE` reopens the exit prompt and `RIGHT_SOFT` answers it the other way, which leads to
        // state 10. The `LEFT_SOFT` there makes the game leave.
        press(FIRE); // the cursor still stands on 退出
        press(RIGHT_SOFT);
        assertEquals(10, MainMenuScreen.screenState);
        press(LEFT_SOFT);
        waitForLeave();
    }
}
