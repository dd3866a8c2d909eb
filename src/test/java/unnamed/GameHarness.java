package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the real MIDlet once in MicroEmulator (headless, system class loader, record stores in memory)
 * and drives it through the canvas with key codes.
 */
public abstract class GameHarness {
    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6;
    static final int FIRE = Canvas.KEY_NUM5, KEY7 = Canvas.KEY_NUM7, KEY9 = Canvas.KEY_NUM9;
    /**
     * Soft keys have no Canvas constant, so the game gets these raw codes for left and right.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** the host's messages, among them the MIDlet's platform requests */
    static final Vector requests = new Vector();
    /**
     * One MIDlet runs per JVM. Every test class shares it and the state the classes before it
     * left.
     */
    private static boolean started;

    static synchronized void startGame() {
        if (started) {
            return;
        }
        // Set before the launch, so a second call never starts a second MIDlet.
        started = true;
        // Registered before the launch, so no message the MIDlet sends while starting is missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(text);
            }
        });
        // The system class loader lets the tests read the same static fields the MIDlet writes. A
        // separate loader would give the tests copies of their own.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "com.MainMIDlet"});
        // The menu must be enabled as well as current before any test sends keys.
        waitUntil("the main menu", new Condition() {
            public boolean holds() {
                return Input.gameManager != null && Input.gameManager.currentScreen instanceof MainMenuScreen
                        && Input.gameManager.currentScreen.enabled;
            }
        });
    }

    /** starts the game for the tests in the default package, beside tools/MakeData.java */
    public static void launch() {
        startGame();
    }

    interface Condition {
        boolean holds();
    }

    static void waitUntil(String what, Condition c) {
        // Gives up after 20 seconds. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** presses and releases a key, each held over a few frames of the game loop */
    static void press(int... keyCodes) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int code : keyCodes) {
            display.keyPressed(code);
            // Each key is held 150 ms and followed by a 150 ms pause: 300 ms per key.
            sleep(150);
            display.keyReleased(code);
            sleep(150);
        }
    }

    /** waits until the MIDlet has asked for the "more games" page and left (the host's launcher takes over) */
    static void waitForLeave() {
        waitUntil("the game to leave", new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof com.MainMIDlet);
            }
        });
        // Throws if the host got no message. The first one must be the WAP page request.
        assertTrue(((String) requests.firstElement()).indexOf("http://wap.") >= 0);
    }

    /** starts a new game from the main menu's first entry and confirms through the opening story to the map */
    static void newGame() {
        startGame();
        // Up to 60 presses, about 18 s, to confirm through the opening story.
        for (int i = 0; i < 60 && !(top() instanceof Game); i++) {
            press(FIRE);
        }
        assertTrue(top() instanceof Game);
    }

    /** presses each arrow key once the hero has finished the step before */
    static void walk(int... keys) {
        for (int key : keys) {
            press(key);
            waitUntil("the step", new Condition() {
                public boolean holds() {
                    // && binds tighter than ||. Waiting ends when another screen came on top, or
                    // when the hero is neither walking nor arriving.
                    return !(top() instanceof Game) || !((Boolean) field(top(), Game.class, "walking")).booleanValue()
                            && !((Boolean) field(top(), Game.class, "arrived")).booleanValue();
                }
            });
        }
    }

    /** reads a field that the game keeps private */
    static Object field(Object o, Class<?> c, String name) {
        try {
            // Looked up on the class passed in, not on o's class. This lets a field declared in a
            // superclass be read.
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test.
            throw new AssertionError(e);
        }
    }

    /** the message or question on top ("" when no message box is) */
    static String message() {
        if (!(top() instanceof DialogBox)) {
            return "";
        }
        // The title may be null. The result is the text followed by the title.
        RichText question = (RichText) field(top(), DialogBox.class, "titleText");
        return ((RichText) field(top(), DialogBox.class, "text")).text + (question == null ? "" : question.text);
    }

    /** how many of item id the bag holds */
    static int count(int id) {
        int n = 0;
        for (int i = 0; i < 400; i++) {
            ItemInfo item = GameManager.itemManager.getSlot(i).item;
            // Charges are summed, so a stack counts as its charges, not as one cell.
            n += item != null && item.id == id ? item.charges : 0;
        }
        return n;
    }

    static Widget top() {
        return Input.gameManager.topScreen();
    }
}
