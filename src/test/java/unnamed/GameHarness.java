package unnamed;

import static org.junit.Assert.fail;

import java.security.Permission;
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
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** what the MIDlet asked the host for: platform requests and exits */
    static final Vector requests = new Vector();
    private static boolean started;

    static synchronized void startGame() {
        if (started) {
            return;
        }
        started = true;
        // the host leaves the JVM when the MIDlet is destroyed: record that instead
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                requests.addElement("exit");
                throw new SecurityException("exit");
            }
        });
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(text);
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "com.MainMIDlet"});
        waitUntil("the main menu", new Condition() {
            public boolean holds() {
                return Input.gameManager != null && Input.gameManager.currentScreen instanceof MainMenuScreen
                        && Input.ready;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    static void waitUntil(String what, Condition c) {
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
            throw new RuntimeException(e);
        }
    }

    /** presses and releases a key, each held over a few frames of the game loop */
    static void press(int... keyCodes) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int code : keyCodes) {
            display.keyPressed(code);
            sleep(150);
            display.keyReleased(code);
            sleep(150);
        }
    }

    static Widget2 top() {
        return Input.gameManager.topScreen();
    }
}
