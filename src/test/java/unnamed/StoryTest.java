package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game from the main menu plays the opening story (juqing script 1, tools/juqing.txt) up to the first map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {
    private static int heroY;

    @BeforeClass
    public static void start() {
        startGame();
    }

    /** the speech line the top SpeechBox shows */
    private static SpeechLine line() throws Exception {
        // currentLine is private, so it is read through reflection from the SpeechBox on top.
        java.lang.reflect.Field f = SpeechBox.class.getDeclaredField("currentLine");
        f.setAccessible(true);
        return (SpeechLine) f.get(top());
    }

    /** presses the key until the shown dialog gives way, then waits for the next dialog */
    private static void answer(int key) {
        final Widget shown = top();
        // At most five presses, so a dialog that never closes cannot keep this loop going.
        for (int i = 0; i < 5 && top() == shown; i++) {
            press(key);
        }
        waitUntil("the next dialog", new Condition() {
            public boolean holds() {
                // The script ending also counts, because the last answer leaves no dialog to wait
                // for.
                return top() != shown && top() instanceof Dialog || !Input.gameManager.script.loaded;
            }
        });
    }

    /** 开始游戏, the first main menu entry, and the story's first line: the hero with his portrait h1 */
    private static void startNewGame() throws Exception {
        press(FIRE);
        waitUntil("the first speech line", new Condition() {
            public boolean holds() {
                return top() instanceof SpeechBox;
            }
        });
        assertSame(GameManager.player, line().speaker);
        assertEquals(0, line().portrait);
        assertTrue(line().text.text.startsWith(GameData.getString(1) + ":"));
    }

    @Test
    public void a_newGameShowsTheFirstSpeechLine() throws Exception {
        startNewGame();
        // Kept for b_, which checks the 32-pixel walk down after gotoMap(1).
        heroY = GameManager.player.getY();
    }

    @Test
    public void b_theAnswersLeadToTheFirstMap() throws Exception {
        answer(FIRE); // to the chief's line
        answer(FIRE); // to the message box
        answer(FIRE); // to the choice menu
        // DOWN picks the second answer, which the script reads back as choice 1.
        press(DOWN);
        answer(FIRE); // the second answer: the script reads it and takes its branch
        assertEquals(1, ((ScriptValue) GameData.getVariable("choice")).intValue);
        assertTrue(line().text.text.indexOf("附近常有怪物") > 0);
        answer(FIRE);
        answer(FIRE); // fade, gotoMap(1), the hero walks 32 down
        assertTrue(Input.gameManager.currentScreen instanceof Game);
        assertEquals(heroY + 32, GameManager.player.getY());
        answer(FIRE);
        assertFalse(Input.gameManager.script.loaded);
        assertSame(Input.gameManager.currentScreen, top());
        assertEquals(1, GameData.stage);
    }
}
