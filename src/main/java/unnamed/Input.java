/*
 * Runs the game as a full-screen canvas: the constructor loads config, creates the shared
 * GameManager and starts a thread whose run loads resources and then loops one frame about every
 * 60 ms. Key events arrive on the UI thread and OR bits into pendingKeys and heldKeys under a lock
 * on Input.class. Each frame copies pendingKeys into frameKeys, which isPressed and isRepeat read.
 * Each frame either counts down a wait set by setWaitState or calls updateScreen, then paints
 * synchronously. Static helpers start and stop one music player, pause the game and leave the
 * MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布: 主循环, 按键, 音乐
 */
public final class Input extends Canvas implements Runnable {
    /**
     * 按键位: 上 0x100, 下 0x200, 左 0x400, 右 0x800, 左软键 0x1000, 右软键 0x2000, 确定 0x4000,
     * 7键 0x10, 9键 0x20
     */
    private static final int[] NUM_KEYS = {0, 0, 0x100, 0, 0x400, 0x4000, 0x800, 0x10, 0x200, 0x20};
    /**
     * Frames a key must be held before isRepeat repeats it: with heldFrames 1, 2, 3 and so on,
     * repeats fire at 8, 10, 12 (even and above 6).
     */
    private static final int REPEAT_DELAY = 6;

    public static GameManager gameManager;
    public static boolean soundEnabled = true;
    public static boolean paused;
    public static boolean ready = true;

    /**
     * Bits pressed since the last frame; run reads and zeroes them, so a press and release inside
     * one frame is still seen once.
     */
    private static int pendingKeys;
    private static int heldKeys;
    private static int frameKeys;
    /**
     * Counts frames in a row with any key down, not one count per key; it drops to 0 on the first
     * frame with heldKeys empty.
     */
    private static int heldFrames;
    /**
     * While above zero, frames repaint but skip updateScreen.
     */
    private static int waitFrames;
    private static AudioPlayer music;

    /**
     * GameData.loadConfig runs before GameManager is built, and the thread starts last, so run
     * never sees gameManager as null.
     */
    public Input() {
        this.setFullScreenMode(true);
        GameData.loadConfig();
        gameManager = new GameManager();
        new Thread(this).start();
    }

    public final void run() {
        // The loading flag is set and painted before the slow loadResources call, so the first
        // screen drawn is the loading state.
        GameManager.setLoading(gameManager, true);
        this.repaint();
        gameManager.loadResources();
        gameManager.restart();
        while (true) {
            long start = System.currentTimeMillis();
            // The copy and the reset of pendingKeys happen under the same lock as keyPressed, so a
            // press that arrives between them is neither lost nor counted twice.
            synchronized (Input.class) {
                frameKeys = pendingKeys;
                pendingKeys = 0;
                heldFrames = heldKeys == 0 ? 0 : heldFrames + 1;
            }
            // pause() sets this flag, so keys pressed before or during the switch are dropped
            // instead of acting on the new screen.
            if (paused) {
                // 切换画面后丢弃本帧按键
                paused = false;
                clearInput();
            }
            if (waitFrames > 0) {
                --waitFrames;
            } else {
                // ready goes back to true only on a frame whose wait has run out, right before the
                // update.
                ready = true;
                gameManager.updateScreen();
            }
            this.repaint();
            // serviceRepaints blocks until paint has finished, so drawing never overlaps the next
            // frame's update.
            this.serviceRepaints();
            // Sleep covers the rest of a 60 ms frame, with at least 10 ms: a 45 ms frame sleeps
            // 15, a 55 ms or 80 ms frame sleeps 10.
            long rest = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the game thread.
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The whole canvas is cleared to black first; GameManager draws through a TranslatedCanvas
        // built with the GameData screen size.
        gameManager.paintScreen(new TranslatedCanvas(g, GameData.screenWidth, GameData.screenHeight));
    }

    /**
     * Turns a key code into one button bit, or 0 for keys the game ignores, which then leave the
     * masks unchanged.
     */
    private final int keyBits(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Number keys use the table: KEY_NUM2 gives index 2, which is 0x100, the same bit as
            // up.
            return NUM_KEYS[keyCode - KEY_NUM0];
        }
        // Codes -6 and -7 are checked before getGameAction and give the bits the table comment
        // lists as the left and right soft keys.
        if (keyCode == -6) {
            return 0x1000;
        }
        if (keyCode == -7) {
            return 0x2000;
        }
        switch (this.getGameAction(keyCode)) {
        case UP:
            return 0x100;
        case DOWN:
            return 0x200;
        case LEFT:
            return 0x400;
        case RIGHT:
            return 0x800;
        case FIRE:
            return 0x4000;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        int bits = this.keyBits(keyCode);
        synchronized (Input.class) {
            pendingKeys |= bits;
            heldKeys |= bits;
        }
    }

    protected final void keyReleased(int keyCode) {
        int bits = this.keyBits(keyCode);
        synchronized (Input.class) {
            // Release clears only the held bit; a press already queued in pendingKeys still counts
            // for the next frame.
            heldKeys &= ~bits;
        }
    }

    /**
     * 本帧按下了 mask 中的任一键
     */
    public static final boolean isPressed(int mask) {
        return (frameKeys & mask) != 0;
    }

    /**
     * 本帧按下, 或按住超过一段时间后每两帧重复
     */
    public static final boolean isRepeat(int mask) {
        // A key held from frame 1 repeats on frames 8, 10 and so on; the held test uses heldKeys,
        // while the frame count is shared by all keys.
        return isPressed(mask) || (heldKeys & mask) != 0 && heldFrames > REPEAT_DELAY && (heldFrames & 1) == 0;
    }

    public static final void clearInput() {
        synchronized (Input.class) {
            // frameKeys is cleared as well, so isPressed is already false for the rest of the
            // current frame.
            frameKeys = 0;
            pendingKeys = 0;
            heldKeys = 0;
        }
    }

    /**
     * 画面停住 frames 帧; ready 在等待结束后为 true
     */
    public static final void setWaitState(boolean wait, int frames) {
        // With wait false the frame count is dropped and ready is true at once; with wait true,
        // ready turns true again when run finishes the countdown.
        ready = !wait;
        waitFrames = wait ? frames : 0;
    }

    public static final void playMusic(String path) {
        // Any playing track stops first; when sound is off, music stays null, so stopMusic has
        // nothing to stop.
        stopMusic();
        if (soundEnabled) {
            music = new AudioPlayer(path);
            music.play();
        }
    }

    public static final void stopMusic() {
        if (music != null) {
            music.stop();
            music = null;
        }
    }

    public static final void pause() {
        paused = true;
        stopMusic();
    }

    /**
     * 离开游戏; true 时先打开更多游戏的 WAP 页面
     */
    public static final void exit(boolean openPage) {
        try {
            if (openPage) {
                GameData.midlet.platformRequest("http://wap.SAMPLE.EXAMPLE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameData.midlet.notifyDestroyed();
    }
}
