/*
 * Runs one event script at a time and acts on its commands while the game waits. runScript or
 * loadScript disables the caller, builds a ScriptEngine that hands each command back through
 * accepts and pick, and pushes this widget as a screen. onTick steps through the parsed nodes
 * until a handler sets waiting. The wait is later released by a tick counter, camera arrival,
 * paged text, a key press or an animation callback through setWaitFrom. drawTo paints fades,
 * wipes, images, scrolling text and effect layers on top, and reset tears all of it down and
 * re-enables the earlier screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScript extends Widget implements CommandHandler {
    /**
     * True from the end of loadScript until reset; onTick, drawTo and reset all return at once
     * while it is false.
     */
    public boolean loaded = false;
    private ScriptEngine interpreter;
    private Vector commands;
    /**
     * Static, so every instance shares it: each interpreter.step call receives it, and reset
     * clears it.
     */
    private static final ItemList scriptLocals = new ItemList();
    /**
     * The screen that was active before the script; switchScreen disables it, and reset re-enables
     * it unless enterMap or startBattle has set it to null.
     */
    private Widget previousScreen;
    /**
     * Index of the next node in commands; interpreter.step returns the index to use next, so a
     * node can jump instead of just advancing by one.
     */
    public int commandIndex = 0;
    /**
     * Counts ticks while waiting; setWait sets it back to 0.
     */
    public int waitCounter = 0;
    /**
     * 0x7fffffff means wait with no limit, until some callback calls setWait(false, 0). Any other
     * value n ends the wait on tick n + 1, because the check is counter > limit: with n = 2 the
     * wait clears on the third tick.
     */
    public int waitLimit = 0;
    private boolean waiting;
    /**
     * Set by moveCamera with a speed; while it is true, onTick only steps the camera.
     */
    private boolean cameraMoving;
    /**
     * Set by command 236; while it is true, onTick does nothing but watch for key mask 8192, and
     * drawTo paints a label in the corner.
     */
    private boolean skipping;
    private boolean restorePrevious = true;
    /**
     * Pager for the text started by startScroll; it is dropped when its pages are used up, or when
     * a pager without paging finishes.
     */
    private TextPager scrollPager;
    private int scrollX;
    private int scrollY;
    /**
     * Pages advanced so far; the paged scroll ends once this reaches scrollSteps.
     */
    private int scrollStep;
    private int scrollSteps;
    private boolean scrolling;
    /**
     * True only for a paged scroll that holds the script; pages then advance on a 2-second hold or
     * a key press instead of on their own.
     */
    private boolean scrollEnabled;
    /**
     * holdPending and holdStart time the 2000 ms pause after a page has been fully shown.
     */
    private boolean holdPending;
    private long holdStart;
    private Image backImage;
    private int imageX;
    private int imageY;
    /**
     * fadeOut chooses where the fade is painted: after the full-screen image when true, before it
     * when false.
     */
    private boolean fading;
    private boolean fadeOut;
    private boolean showingImage;
    /**
     * True while transition is being painted; cleared once the wipe reports it is finished.
     */
    private boolean transitionPending;
    private static final MapCamera camera = GameManager.camera;
    /**
     * Static layer list for effect animations; it is drawn with the camera offset. The HitTarget
     * in teleportActor reaches it through painter().
     */
    private static final LayerManager painter = new LayerManager();
    /**
     * Units hidden by command 222; they are kept so that a later call can make the same units
     * visible again.
     */
    private static final Vector hiddenActors = new Vector(5, 2);
    private ScreenWipe fader;
    private ScreenWipe transition;
    /**
     * Scratch slot for popped arguments; a null pop is taken as an optional argument that was left
     * out.
     */
    private Object tempValue;
    public static boolean debugMode = false;
    /**
     * When true, reaching the end of a script leaves GameManager.scriptRunning set.
     */
    public static boolean autoPlay = false;
    private boolean imageDone;
    /**
     * 1 opens the image from a horizontal centre band, 2 from a vertical one, 3 scrolls it
     * downward; any other value draws only the black backdrop.
     */
    private int imageMode;
    /**
     * Grows by 3 every frame in drawTo until the reveal is done; it is set back to 0 when the
     * image closes.
     */
    private int imageOffset;
    /**
     * Extra vertical distance for mode 3, so the image starts this many pixels higher than
     * bottom-aligned.
     */
    private int imageMargin;

    public GameScript() {
        imageDone = false;
        imageMode = 0;
        imageOffset = 0;
        imageMargin = 80;
    }

    /**
     * Puts this widget in front of screen. It disables the caller, takes input focus and ends any
     * old wait, so the first onTick runs commands at once.
     */
    public final void switchScreen(Widget screen) {
        if (screen != null) {
            screen.setEnabled(false);
        }
        previousScreen = screen;
        setEnabled(true);
        focused = true;
        setWait(false, 0);
    }

    /**
     * Pops one argument and ignores it, then sets the calm flag.
     */
    private final void calmMonsters(Vector args) {
        ScriptEngine.popLast(args);
        Flags.monstersCalm = true;
    }

    /**
     * The argument chooses the party. When true, units 500 to 502 are each added at level 60 and
     * refreshed; when false, only unit 50 is added.
     */
    private final void resetParty(Vector args) {
        boolean threeUnits = ((ScriptValue) ScriptEngine.popLast(args)).boolValue;
        GameManager.party.clearAll();
        if (threeUnits) {
            for (int i = 500; i < 503; i++) {
                GameManager.party.addMember(Input.gameManager.findUnit(i));
                Input.gameManager.findUnit(i).setLevel(60);
                Input.gameManager.findUnit(i).refresh();
            }
        } else {
            GameManager.party.addMember(Input.gameManager.findUnit(50));
        }
    }

    /**
     * When turned on, hero unit 50 gets sprite 137. When turned off, it goes back to its normal
     * action sprite. Either way the map view is told to redraw the hero.
     */
    private final void setFlying(Vector args) {
        boolean flying = ((ScriptValue) ScriptEngine.popLast(args)).boolValue;
        Unit hero = manager.findUnit(50);
        if (flying) {
            MapView.flying = true;
            hero.loadSprite(137);
        } else {
            MapView.flying = false;
            hero.refreshAction();
        }
        Input.gameManager.view.update(hero);
    }

    /**
     * Stores the config key "openfly" as "true", then calls saveOrigins.
     */
    private final void openFlyMap(Vector args) {
        GameData.putConfig("openfly", "true");
        manager.saveOrigins();
    }

    /**
     * Opens a DelayTask on the top screen using the popped duration as its delay. The script waits
     * with limit 0. prepare sets delay back to the same value, so the task can be used more than
     * once.
     */
    private final void scheduleDelay(Vector args) {
        final int duration = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        DelayTask task = new DelayTask() {
            private final int value;

            {
                value = duration;
            }

            public final void prepare() {
                this.delay = value;
            }

            public final void run() {
                try {
                    // After an 800 ms sleep the task calls reset.
                    Thread.sleep(800L);
                    reset();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        task.delay = duration;
        setWait(true, 0);
        task.open(Input.gameManager.topScreen());
    }

    /**
     * Opens the detail panel for the quest with the popped id. The lookup uses false as its second
     * argument, unlike changeQuest.
     */
    private final void showQuest(Vector args) {
        int id = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        Quest quest = GameManager.missionManager.findEntry(id, false);
        QuestDetail panel = new QuestDetail(quest);
        panel.open(Input.gameManager.topScreen());
    }

    /**
     * Does nothing unless command 230 has set a positive hintId. Otherwise it opens the hint over
     * this script and waits.
     */
    private final void showTip() {
        if (GameData.hintId > 0) {
            TipPanel panel = new TipPanel(GameData.getHint(GameData.hintId));
            panel.open(this);
            setWait(true, 0);
        }
    }

    /**
     * Only the three names tested here open a tutorial, each on the top screen; any other name
     * does nothing.
     */
    private final void openTutorial(Vector args) {
        String name = ((ScriptValue) ScriptEngine.popLast(args)).text;
        if (name.equals("jiejie")) {
            BarrierTutorial menu = new BarrierTutorial(this, null);
            menu.open(Input.gameManager.topScreen());
            return;
        }
        if (name.equals("bag")) {
            BagTutorial menu = new BagTutorial(this, null, null, false);
            menu.open(Input.gameManager.topScreen());
            return;
        }
        if (name.equals("equip")) {
            EquipTutorial menu = new EquipTutorial(this, null);
            menu.open(Input.gameManager.topScreen());
        }
    }

    private final void setAutoPlay(Vector args) {
        autoPlay = ((ScriptValue) ScriptEngine.popLast(args)).boolValue;
    }

    /**
     * Pops the stage id first, then the flag. The first StoryEntrance with that id gets the flag,
     * lockedStages[id - 1] is set to 0 for unlocked or 1 for locked, and the search stops. Every
     * object in the view is cast to Triggerable.
     */
    private final void setStageUnlocked(final Vector args) {
        int id = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        boolean unlocked = ((ScriptValue) ScriptEngine.popLast(args)).boolValue;
        Vector list = Input.gameManager.view.objects;
        for (int i = 0; i < list.size(); i++) {
            Triggerable trigger;
            if ((trigger = (Triggerable) list.elementAt(i)) instanceof StoryEntrance && ((StoryEntrance) trigger).stageId == id) {
                ((StoryEntrance) trigger).unlocked = unlocked;
                if (unlocked) {
                    MapView.lockedStages[id - 1] = 0;
                    return;
                } else {
                    MapView.lockedStages[id - 1] = 1;
                    return;
                }
            }
        }
    }

    /**
     * Always sets waitCounter back to 0, so a new wait never inherits old ticks.
     */
    private final void setWait(boolean waiting, int limit) {
        this.waiting = waiting;
        waitLimit = limit;
        waitCounter = 0;
    }

    /**
     * For any id outside the listed set, flying is turned off before the script runs, and the
     * player sprite and view are refreshed. The listed ids keep flight mode. The script is then
     * read from the group's archive by id.
     */
    public final void runScript(Widget screen, int id, String group) {
        if (id != 1001 && id != 1002 && id != 1003 && id != 1004 && id != 1005 && id != 1010
                && id != 1011 && id != 1020 && id != 1021 && id != 1030 && id != 1031 && id != 1040
                && id != 1041 && id != 1050 && id != 1051 && id != 1060 && id != 1061 && id != 1070
                && id != 1071 && id != 1080 && id != 1081 && id != 1090 && id != 1091 && id != 2000
                && id != 2001 && MapView.flying) {
            MapView.flying = false;
            if (GameManager.player != null) {
                GameManager.player.refreshAction();
                Input.gameManager.view.update(GameManager.player);
            }
        }
        ResourceArchive archive = new ResourceArchive();
        archive.loadFromResource(GameUtil.resourcePath((byte) 5, group, (byte) 2));
        loadScript(screen, archive.getStream(id));
        // The archive is cleared only after loadScript has passed the stream to interpreter.load.
        archive.clear();
    }

    /**
     * Order matters: this must become the handler before load so parsed commands can be sent back
     * to accepts and pick. Unit.paused stays true until reset.
     */
    public final void loadScript(Widget screen, DataInputStream stream) {
        switchScreen(screen);
        Unit.paused = true;
        interpreter = new ScriptEngine();
        interpreter.registerHandler(this);
        commandIndex = 0;
        interpreter.load(stream);
        // Shares the parsed node list that onTick walks by index.
        commands = interpreter.actions;
        loaded = true;
        // Pushes this widget so that the manager ticks and draws it; reset pops it again.
        manager.pushScreen(this);
    }

    /**
     * Returns at once if no script is loaded, so a second call does nothing. Otherwise it flushes
     * reserve units, centres the camera on the player and clears every piece of script, scroll,
     * image and fade state.
     */
    public final void reset() {
        if (!loaded) {
            return;
        }
        Unit.paused = false;
        scriptLocals.clear();
        manager.flushReserve();
        camera.centerOn(GameManager.player);
        commands = null;
        interpreter = null;
        scrollPager = null;
        tempValue = null;
        hiddenActors.removeAllElements();
        holdPending = false;
        transitionPending = false;
        cameraMoving = false;
        scrollEnabled = false;
        scrolling = false;
        skipping = false;
        showingImage = false;
        fading = false;
        waiting = false;
        fadeOut = false;
        scrollSteps = 0;
        scrollStep = 0;
        scrollY = 0;
        scrollX = 0;
        commandIndex = 0;
        scrollPager = null;
        backImage = null;
        loaded = false;
        Unit.paused = false;
        setEnabled(false);
        // Runs before popScreen, so the earlier screen is enabled again by the time this widget
        // leaves the stack.
        if (restorePrevious && previousScreen != null) {
            previousScreen.setEnabled(true);
        }
        previousScreen = null;
        restorePrevious = true;
        manager.popScreen(this);
        System.gc();
    }

    /**
     * Runs every tick, in strict priority: skip mode, then paged-scroll timing, then camera
     * travel, then the wait counter. Only when none of these holds does it run commands.
     */
    public final void onTick() {
        if (GameData.paused) {
            return;
        }
        if (!loaded) {
            return;
        }
        if (commands == null) {
            return;
        }
        GameManager.scriptRunning = true;
        if (skipping) {
            if (Input.isPressed(8192)) {
                skipping = false;
            }
            return;
        }
        if (scrolling && scrollEnabled) {
            // When a page has been fully shown, a 2000 ms timer starts. The next page comes either
            // when the timer runs out or when a key in mask 20480 is pressed.
            if (!holdPending && scrollPager.isPageDone()) {
                holdPending = true;
                holdStart = System.currentTimeMillis();
            }
            if (holdPending && System.currentTimeMillis() - holdStart >= 2000L) {
                holdPending = false;
                if (scrollPager.nextPage()) {
                    scrollStep++;
                }
            } else if (Input.isPressed(20480)) {
                holdPending = false;
                if (scrollPager.nextPage()) {
                    scrollStep++;
                }
            }
            // Example: 7 lines at 3 per page gives scrollSteps 3. After the third advance the
            // pager is dropped and the script resumes.
            if (scrollStep >= scrollSteps) {
                scrollPager = null;
                setWait(false, 0);
                scrollSteps = 0;
                scrollStep = 0;
                scrollEnabled = false;
                scrolling = false;
                holdPending = false;
            }
        }
        // stepToward returns true on arrival. Until then every tick returns here and no commands
        // run.
        if (cameraMoving) {
            if (camera.stepToward()) {
                cameraMoving = false;
                setWait(false, 0);
            }
            return;
        }
        if (waiting) {
            // Waits with limit 0x7fffffff never count, so only setWait from a callback or a
            // handler can end them.
            if (waitLimit != 0x7fffffff) {
                waitCounter++;
                if (waitCounter > waitLimit) {
                    waitCounter = 0;
                    waiting = false;
                    waitLimit = 0;
                }
            }
            return;
        }
        int size = commands.size();
        // At the end of the list the script tears itself down. scriptRunning is cleared first
        // unless autoPlay is on.
        if (commandIndex >= size) {
            if (!autoPlay) {
                GameManager.scriptRunning = false;
            }
            reset();
            return;
        }
        ScriptNode node = null;
        try {
            // Runs as many nodes as it can in one tick, stopping at the first one whose handler
            // sets waiting. Example: a position change, then a move with wait, then a dialogue all
            // in one tick would run the first two and stop.
            do {
                if (commandIndex >= size) {
                    return;
                }
                node = (ScriptNode) commands.elementAt(commandIndex);
                commandIndex = interpreter.step(scriptLocals, node, commandIndex);
            } while (!waiting);
            return;
        } catch (Exception e) {
            // Prints the failing node id and message. commandIndex is only assigned after step
            // returns, so it still points at the node that threw, and that node runs again on the
            // next tick.
            System.out.println((new StringBuffer()).append("\u884C\u53F7:").append(node.id).append(",")
                    .append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Paints in layers: a fade with fadeOut false, the transition wipe, the full-screen image, a
     * fade with fadeOut true, scrolling text, effect layers and the skip label. Each finished wipe
     * is dropped right after the paint that reports it done.
     */
    public final void drawTo(TranslatedCanvas canvas) {
        if (!loaded) {
            return;
        }
        if (fading && !fadeOut) {
            fader.paint(canvas);
            if (fader.isFinished()) {
                fader = null;
                fading = false;
            }
        }
        if (transitionPending) {
            transition.paint(canvas);
            if (transition.isFinished()) {
                transition = null;
                transitionPending = false;
            }
        }
        if (showingImage) {
            // The clip is saved here because the reveal modes narrow it and must restore it before
            // later layers are drawn.
            int clipX = canvas.getClipX();
            int clipY = canvas.getClipY();
            int clipWidth = canvas.getClipWidth();
            int clipHeight = canvas.getClipHeight();
            canvas.setColor(0);
            canvas.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            switch (imageMode) {
            // Shows a band imageOffset pixels tall, centred vertically, that grows by 3 per frame.
            // With a 320-pixel screen it covers the screen after 107 frames, when the offset is
            // clamped to 320.
            case 1:
                canvas.setClipRect(0, GameData.halfHeight - imageOffset / 2, GameData.screenWidth, imageOffset);
                canvas.drawImage(backImage, imageX, imageY, 0);
                canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
                imageOffset += 3;
                if (imageOffset >= GameData.screenHeight) {
                    imageOffset = GameData.screenHeight;
                    imageDone = true;
                }
                break;

            case 2:
                // Same as mode 1, but the band is vertical and grows sideways until it is
                // screenWidth wide.
                canvas.setClipRect(GameData.halfWidth - imageOffset / 2, 0, imageOffset, GameData.screenHeight);
                canvas.drawImage(backImage, imageX, imageY, 0);
                canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
                imageOffset += 3;
                if (imageOffset >= GameData.screenWidth) {
                    imageOffset = GameData.screenWidth;
                    imageDone = true;
                }
                break;

            case 3:
                // While a scroll is active, the image is clipped to the top 240 rows so the text
                // area below stays clear.
                if (scrolling) {
                    canvas.setClipRect(0, 0, GameData.screenWidth, 240);
                }
                // y = screenHeight - imageHeight + offset - margin. With a 320-pixel screen, a
                // 600-pixel image and margin 80, y starts at -360 and reaches 0 after 120 frames.
                canvas.drawImage(backImage, 0, (GameData.screenHeight - backImage.getHeight()) + imageOffset - imageMargin, 0);
                canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
                imageOffset += 3;
                if (GameData.screenHeight - backImage.getHeight() + imageOffset - imageMargin >= 0) {
                    // Clamps the offset so that y is exactly 0 and the image's top edge rests at
                    // the top of the screen.
                    imageOffset = imageMargin + backImage.getHeight() - GameData.screenHeight;
                    imageDone = true;
                }
                break;

            default:
                break;
            }
            // The image can only be closed once its reveal is done, no scroll is running and this
            // widget is enabled. Key mask 8192 closes it and releases the wait; until then a
            // framed label is drawn bottom-right.
            if (imageDone && !scrolling && enabled) {
                if (Input.isPressed(8192)) {
                    showingImage = false;
                    backImage = null;
                    imageOffset = 0;
                    setWait(false, 0);
                    imageDone = false;
                }
                PanelDraw.drawFrameBlack(canvas, GameData.screenWidth - GameUtil.defaultFont.stringWidth("\u8FD4\u56DE"),
                        GameData.screenHeight - GameUtil.defaultFont.getHeight(),
                        GameUtil.defaultFont.stringWidth("\u8FD4\u56DE"), GameUtil.defaultFont.getHeight());
                canvas.setColor(0xffffff);
                canvas.drawString("\u8FD4\u56DE", GameData.screenWidth - GameUtil.defaultFont.stringWidth("\u8FD4\u56DE"),
                        GameData.screenHeight - GameUtil.defaultFont.getHeight(), 0);
            }
        }
        if (fading && fadeOut) {
            fader.paint(canvas);
            if (fader.isFinished()) {
                fader = null;
                fadeOut = false;
                fading = false;
            }
        }
        if (scrolling) {
            // A pager started without paging runs on its own and is dropped here once it is
            // finished. A paged one is ended by onTick instead.
            if (!scrollEnabled && scrollPager.finished) {
                scrollPager = null;
                scrolling = false;
            }
            if (scrollPager != null) {
                scrollPager.draw(canvas, scrollX, scrollY);
            }
        }
        // Effects use map coordinates, so the layer list is shifted by the camera position before
        // it is drawn.
        painter.setOffset(GameManager.camera.getX(), GameManager.camera.getY());
        painter.draw(canvas);
        if (skipping) {
            canvas.drawStringWithOutline("\u8DF3\u8FC7", GameData.screenWidth, GameData.screenHeight, 40, 0xffffff, true, 0);
        }
    }

    /**
     * Takes command codes 200 to 263 inclusive; codes outside this range go to other handlers.
     */
    public final boolean accepts(int command) {
        if (command < 200 || command > 263) {
            return false;
        }
        return true;
    }

    /**
     * Replaces only the first match. replaceFirst("abcb", "b", "x") gives "axcb". When there is no
     * match, the same text object is returned.
     */
    public static final String replaceFirst(String text, String target, String replacement) {
        int index;

        if ((index = text.indexOf(target)) == -1) {
            return text;
        } else {
            int end = index + target.length();
            return (new String((new StringBuffer()).append(text.substring(0, index)).append(replacement).append(text.substring(end)).toString()));
        }
    }

    /**
     * Sends a command code to its handler, which pops its own arguments with popLast. Only codes
     * 224, 242 and 246 return a value; every other code returns null. tempValue is cleared first
     * so that no value from an earlier command is carried over.
     */
    public final Object pick(Vector args, int command) {
        tempValue = null;
        switch (command) {
        case 200:
            showDialogue(args);
            break;

        case 201:
            setPauseTime(args);
            break;

        case 202:
            moveCamera(args);
            break;

        case 203:
            addActor(args);
            break;

        case 204:
            moveActor(args);
            break;

        case 205:
            playEffect(args);
            break;

        case 206:
            setActorAnim(args);
            break;

        case 207:
            showText(args);
            break;

        case 208:
            startFade(args, true);
            break;

        case 209:
            // 209 passes a popped integer to Input.setWaitState.
            Input.setWaitState(true, ((ScriptValue) ScriptEngine.popLast(args)).intValue);
            break;

        case 210:
            setActorState(args);
            break;

        case 211:
            teleportActor(args);
            break;

        case 212:
            enterMap(args);
            break;

        case 213:
            startBattle(args);
            break;

        case 214:
            addZone(args);
            break;

        case 215:
            changeParty(args);
            break;

        case 216:
            startScroll(args);
            break;

        case 217:
            showImage(args);
            break;

        case 218:
            // 218 closes the full-screen image from the script itself, just as the key press in
            // drawTo would.
            showingImage = false;
            backImage = null;
            imageOffset = 0;
            setWait(false, 0);
            break;

        case 219:
            showTransition(args);
            break;

        case 222:
            setAllActorsVisible(args);
            break;

        case 223:
            setActorPosition(args);
            break;

        case 224:
            return (GameManager.lookup(ScriptEngine.popLast(args).toString()));

        case 226:
            // 226 splits the text on '|' for the box and sets waiting directly, so the counter and
            // limit keep their old values.
            DialogBox box = new DialogBox(this, GameUtil.splitString(ScriptEngine.popLast(args).toString(), '|'));
            box.open(this, false);
            waiting = true;
            break;

        case 228:
            this.manager.findUnit(GameData.leadId).setLevel(((ScriptValue) ScriptEngine.popLast(args)).intValue);
            break;

        case 229:
            addEffect(args);
            break;

        case 230:
            setTipIndex(args);
            break;

        case 231:
            changeQuest(args);
            break;

        case 232:
            Input.gameManager.removeZoneById(((ScriptValue) ScriptEngine.popLast(args)).intValue);
            break;

        case 234:
            changeStat(args);
            break;

        case 236:
            // 236 holds the script in skip mode until onTick sees the skip key.
            waiting = true;
            skipping = true;
            break;

        case 237:
            changeRole(args);
            break;

        case 239:
            startFade(args, false);
            break;

        case 240:
            GameManager.difficulty = (byte) ((ScriptValue) ScriptEngine.popLast(args)).intValue;
            break;

        case 241:
            // The flag index is popped before its value. saveOrigins runs after every change.
            int flag = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
            GameManager.flags[flag] = ((ScriptValue) ScriptEngine.popLast(args)).boolValue;
            this.manager.saveOrigins();
            break;

        case 242:
            return new ScriptValue(GameManager.flags[((ScriptValue) ScriptEngine.popLast(args)).intValue]);

        case 244:
            new SaveSlotDialog(false).open(this);
            waiting = true;
            break;

        case 245:
            setActorLevel(args);
            break;

        case 246:
            return getActorLevel(args);

        case 247:
            setActorSpeed(args);
            break;

        case 248:
            setActorFrozen(args);
            break;

        case 249:
            setEffectAction(args);
            break;

        case 250:
            removeActor(args);
            break;

        case 251:
            moveEffect(args);
            break;

        case 252:
            boolean wait = ((ScriptValue) ScriptEngine.popLast(args)).boolValue;
            // A true argument waits with no limit, until something calls setWait(false, 0); false
            // ends any wait at once.
            setWait(wait, wait ? 0x7fffffff : 0);
            break;

        case 253:
            setFlying(args);
            break;

        case 254:
            calmMonsters(args);
            break;

        case 255:
            openTutorial(args);
            break;

        case 256:
            showQuest(args);
            break;

        case 257:
            showChapter(args);
            break;

        case 258:
            scheduleDelay(args);
            break;

        case 259:
            showTip();
            break;

        case 260:
            setStageUnlocked(args);
            break;

        case 261:
            openFlyMap(args);
            break;

        case 262:
            resetParty(args);
            break;

        case 263:
            setAutoPlay(args);
            break;

        default:
            break;
        }
        return null;
    }

    /**
     * Pops unit id, x and y, then an optional effect id and an optional wait flag. Without an
     * effect the unit simply jumps. With one, a departure effect plays at the unit's spot; its hit
     * hides the unit and moves it, and its action end adds the arrival effect. The arrival hit
     * shows the unit, and its end calls the callback that releases the wait.
     */
    private final void teleportActor(final Vector args) {
        int id = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        final Unit unit = manager.findUnit(id);
        final int x = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        final int y = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            int effectId = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(args);
            boolean wait = false;
            if (tempValue != null) {
                wait = ((ScriptValue) tempValue).boolValue;
                if (wait) {
                    setWait(true, 0x7fffffff);
                }
            }
            final Callback callback = wait ? new Callback() {
                private final GameScript script;

                {
                    script = GameScript.this;
                }

                public final void call() {
                    setWaitFrom(script, false, 0);
                }
            } : null;
            // Both effects come from getEffect with the same id. Only the departure effect is
            // added to the layers here; the arrival effect is added later by the departure's
            // onActionEnd.
            final EffectAnimation arriveEffect = GameManager.modeConfig.getEffect(effectId);
            EffectAnimation leaveEffect = GameManager.modeConfig.getEffect(effectId);
            arriveEffect.setPosition(x, y);
            arriveEffect.startAction(0);
            leaveEffect.setPosition(unit.getX(), unit.getY());
            leaveEffect.startAction(0);
            leaveEffect.setTarget(new HitTarget() {
                private final Unit target;
                private final int targetX;
                private final int targetY;
                private final EffectAnimation effect;

                {
                    target = unit;
                    targetX = x;
                    targetY = y;
                    effect = arriveEffect;
                }

                public final byte getSide() {
                    return 0;
                }

                public final void onHit() {
                    target.visible = false;
                    target.setPosition(targetX, targetY);
                }

                public final void onActionEnd() {
                    GameScript.painter().addLayer(effect);
                }
            });
            arriveEffect.setTarget(new HitTarget() {
                private final Unit actor;
                private final Callback done;

                {
                    actor = unit;
                    done = callback;
                }

                public final byte getSide() {
                    return 0;
                }

                public final void onHit() {
                    actor.visible = true;
                }

                public final void onActionEnd() {
                    if (done != null) {
                        done.call();
                    }
                }
            });
            // The script waits only if the wait flag was true; otherwise it goes on while both
            // effects play.
            painter.addLayer(leaveEffect);
        } else {
            unit.setPosition(x, y);
        }
    }

    /**
     * Pops unit id and visibility, then an optional action code, and with it an optional sprite id
     * and an optional unit action. Visibility 0 leaves the unit as it is, 1 shows it and any other
     * value hides it. A negative sprite id keeps the current sprite.
     */
    private final void setActorState(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int visibility = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        int action = 0;
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            action = ((ScriptValue) tempValue).intValue;
            int spriteId = 0;
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                spriteId = ((ScriptValue) tempValue).intValue;
                if (spriteId >= 0) {
                    unit.loadSprite(spriteId);
                }
            }
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                int unitAction = ((ScriptValue) tempValue).intValue;
                unit.setAction(unitAction);
            }
        }
        if (visibility != 0) {
            unit.visible = visibility == 1;
        }
        // For a sprite on anim set 2, action 1 flips the mirror and any other code does nothing.
        // Otherwise state flag action - 1 is set, so code 3 sets flag 2.
        if (action != 0) {
            if (unit.sprite.animIndex == 2) {
                if (action == 1) {
                    unit.sprite.toggleMirror();
                }
            } else {
                unit.setStateFlag((byte) (action - 1), true);
            }
        }
    }

    /**
     * Like showDialogue, but the hint opens on the top screen, and a name id is popped only when
     * the portrait value is 0 or less. The defaults are speaker 50, portrait 1 and name 1.
     */
    private final void showChapter(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        String text = tempValue.toString();
        // Each of these four calls replaces only the first match of a fixed string. The same four
        // pairs are applied in showDialogue, showText and startScroll.
        text = replaceFirst(text, "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        tempValue = ScriptEngine.popLast(args);
        int speakerId = 50;
        int portrait = 1;
        int nameId = 1;
        if (tempValue != null) {
            speakerId = ((ScriptValue) tempValue).intValue;
        }
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            portrait = ((ScriptValue) tempValue).intValue;
            if (portrait <= 0) {
                tempValue = ScriptEngine.popLast(args);
                nameId = ((ScriptValue) tempValue).intValue;
            }
        }
        GameManager.showHintDefault(Input.gameManager.topScreen(), text, speakerId, nameId, portrait);
        setWait(true, 0);
    }

    /**
     * Pops an optional tick count; when it is left out the limit is 0, so the wait ends on the
     * first counted tick.
     */
    private final void setPauseTime(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            waitLimit = ((ScriptValue) tempValue).intValue;
        } else {
            waitLimit = 0;
        }
        setWait(true, waitLimit);
    }

    /**
     * Once a portrait value is given, a name id must follow it, since it is read without a null
     * check.
     */
    private final void showDialogue(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        String text = tempValue.toString();
        text = replaceFirst(text, "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        tempValue = ScriptEngine.popLast(args);
        int speakerId = 50;
        int portrait = 1;
        int nameId = 1;
        if (tempValue != null) {
            speakerId = ((ScriptValue) tempValue).intValue;
        }
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            portrait = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(args);
            nameId = ((ScriptValue) tempValue).intValue;
        }
        GameManager.showHintDefault(this, text, speakerId, nameId, portrait);
        setWait(true, 0);
    }

    /**
     * With a second string the text is shown in a DialogBox built from both strings; without one
     * it goes through showMessage. Either way the script waits with limit 0.
     */
    private final void showText(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        String text = replaceFirst(tempValue.toString(), "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            DialogBox box = new DialogBox(text, tempValue.toString());
            box.open(this);
        } else {
            GameManager.showMessage(this, text);
        }
        setWait(true, 0);
    }

    /**
     * Without a speed the camera jumps to (x, y) at once. With a speed it glides there, and onTick
     * holds the script until stepToward reports arrival.
     */
    private final void moveCamera(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int x = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int y = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        if (tempValue == null) {
            camera.moveTo(x, y);
        } else {
            int speed = ((ScriptValue) tempValue).intValue;
            camera.setTarget(x, y, speed);
            cameraMoving = true;
            setWait(true, 0);
        }
    }

    /**
     * Pops slot, sprite id, x and y, then an optional state and an optional flag that builds the
     * unit with type 2. The unit goes into the manager's reserve, which reset flushes.
     */
    private final void addActor(Vector args) {
        short slot = (short) ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        int spriteId = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        int x = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        int y = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        tempValue = ScriptEngine.popLast(args);
        int stateId = tempValue == null ? 0 : ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        Unit unit = null;
        if (tempValue != null && ((ScriptValue) tempValue).boolValue) {
            unit = new Unit((byte) 2);
        } else {
            unit = new Unit();
        }
        unit.setSlot(slot);
        unit.loadSprite(spriteId);
        unit.setPosition(x, y);
        // On sprites with anim set 1 or 2, state 1 flips the mirror and other states are ignored.
        // Otherwise the unit gets state stateId - 1, so state 0 means no change.
        if (stateId != 0) {
            if (unit.sprite.animIndex > 0 && unit.sprite.animIndex < 3) {
                if (stateId == 1) {
                    unit.sprite.toggleMirror();
                }
            } else {
                unit.setState((byte) (stateId - 1));
            }
        }
        this.manager.addReserve(unit);
    }

    /**
     * Pops unit id and action, then an optional direction; the wait flag is read only when a
     * direction is given. A missing direction and the value 99 both become -1.
     */
    private final void setActorAnim(Vector args) {
        int id = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        byte action = (byte) ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        tempValue = ScriptEngine.popLast(args);
        byte direction = tempValue == null ? (byte) -1 : (byte) ((ScriptValue) tempValue).intValue;
        boolean wait = false;
        if (tempValue != null) {
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                wait = ((ScriptValue) tempValue).boolValue;
            }
        }
        if (direction == 99) {
            direction = -1;
        }
        final Unit unit = manager.findUnit(id);
        if (wait) {
            setWait(wait, 0x7fffffff);
            // The old callback is cleared before playAction, so no earlier listener runs for this
            // animation. Both completion paths release the wait and then unhook themselves.
            unit.sprite.callback = null;
            unit.sprite.playAction(action, direction);
            unit.sprite.callback = new ActionCallback() {
                private final Unit actor;
                private final GameScript owner;

                {
                    owner = GameScript.this;
                    actor = unit;
                }

                public final void onHitFrame() {
                }

                public final void complete() {
                    setWaitFrom(owner, false, 0);
                    actor.sprite.callback = null;
                }

                public final void onActionEnd() {
                    setWaitFrom(owner, false, 0);
                    actor.sprite.callback = null;
                }
            };
        } else {
            unit.sprite.playAction(action, direction);
        }
    }

    /**
     * Pops unit id, a direction from 1 to 4, and a target, then optional wait, follow-camera and
     * relative flags. The direction is stored zero-based: 0 is +y, 1 is -y, 2 is -x and 3 is +x.
     */
    private final void moveActor(Vector args) {
        int id = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        byte direction = (byte) (((ScriptValue) ScriptEngine.popLast(args)).intValue - 1);
        int target = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        tempValue = ScriptEngine.popLast(args);
        Unit unit = this.manager.findUnit(id);
        boolean wait = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        tempValue = ScriptEngine.popLast(args);
        boolean followCamera = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        tempValue = ScriptEngine.popLast(args);
        boolean relative = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        // A relative target is turned into an absolute one. A unit at y = 100 with direction
        // argument 2 and target 30 gets target 70.
        if (relative) {
            switch (direction) {
            case 0:
                target = unit.getY() + target;
                break;

            case 1:
                target = unit.getY() - target;
                break;

            case 2:
                target = unit.getX() - target;
                break;

            case 3:
                target = unit.getX() + target;
                break;

            default:
                break;
            }
        }
        waiting = wait;
        Callback callback = null;
        if (wait) {
            setWait(wait, 0x7fffffff);
            // moveToward calls this when the move ends, and that ends the open-ended wait.
            callback = new Callback() {
                private final GameScript script;

                {
                    script = GameScript.this;
                }

                public final void call() {
                    setWaitFrom(script, false, 0);
                }
            };
        }
        if (followCamera) {
            camera.centerOn(unit);
        }
        unit.moveToward(direction, target, followCamera, callback);
    }

    /**
     * Pops effect id, x and y, then optional target x, with target y required after it. The wait
     * flag, and after it the action, are read only if target x was given, and so is the mirror
     * flag. The effect is added to the layer list whether or not it travels.
     */
    private final void playEffect(Vector args) {
        int id = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        int x = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        int y = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        tempValue = ScriptEngine.popLast(args);
        int targetX = 0;
        int targetY = 0;
        int action = 0;
        boolean wait = false;
        boolean mirror = false;
        if (tempValue != null) {
            targetX = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(args);
            targetY = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                wait = ((ScriptValue) tempValue).boolValue;
                tempValue = ScriptEngine.popLast(args);
                if (tempValue != null) {
                    action = ((ScriptValue) tempValue).intValue;
                }
            }
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                mirror = ((ScriptValue) tempValue).boolValue;
            }
        }
        EffectAnimation controller = GameManager.modeConfig.getEffect(id);
        controller.setPosition(x, y);
        controller.startAction(action);
        // A positive action also sets the animator to that frame number.
        if (action > 0) {
            controller.getAnimator().setFrame(action);
        }
        if (mirror) {
            controller.toggleMirror();
        }
        // A travelling effect, or one the script waits on, is given a mover target. When its
        // action ends the HitTarget runs the callback, if there is one, and that releases the
        // wait.
        if (controller.flying || wait) {
            if (wait) {
                setWait(true, 0x7fffffff);
            }
            final Callback callback = wait ? new Callback() {
                private final GameScript script;

                {
                    script = GameScript.this;
                }

                public final void call() {
                    setWaitFrom(script, false, 0);
                }
            } : null;
            controller.getMover().setTarget(targetX, targetY);
            controller.setTarget(new HitTarget() {
                private final Callback done;

                {
                    done = callback;
                }

                public final byte getSide() {
                    return 0;
                }

                public final void onHit() {
                }

                public final void onActionEnd() {
                    if (done != null) {
                        done.call();
                    }
                }
            });
        }
        painter.addLayer(controller);
    }

    /**
     * Pops the stage id and an optional camera position, then pushes a new Game screen.
     * previousScreen is set to null so reset will not re-enable the old screen. The script is
     * disabled and left waiting.
     */
    private final void enterMap(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        GameData.stage = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            int x = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(args);
            int y = ((ScriptValue) tempValue).intValue;
            camera.moveTo(x, y);
        }
        previousScreen = null;
        this.manager.flushReserve();
        this.manager.pushScreenOpt(new Game(), true);
        setEnabled(false);
        setWait(true, 0);
        System.gc();
    }

    /**
     * Arguments are popped in this order: script id, kind, map id, then the bounds x, y, width and
     * height.
     */
    private final void addZone(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        TriggerZone zone = new TriggerZone();
        zone.scriptId = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        zone.kind = (byte) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        zone.mapId = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int x = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int y = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int width = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int height = ((ScriptValue) tempValue).intValue;
        zone.bounds.set(x, y, width, height);
        Input.gameManager.addZone(zone);
    }

    /**
     * Pops x, y, file name and mode. The script is not held here; a command-252 wait or the close
     * key in drawTo controls when it goes on.
     */
    private final void showImage(Vector args) {
        imageX = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        imageY = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        String fileName = ScriptEngine.popLast(args).toString();
        imageMode = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        backImage = GameUtil.loadImage(fileName);
        showingImage = true;
    }

    /**
     * Pops x, y, width and text, then lines per page, an optional interval (200 if left out) and
     * an optional wait flag. Only the wait flag turns on paged mode, in which onTick counts pages;
     * without it the pager runs freely and drawTo drops it when finished.
     */
    private final void startScroll(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        scrollX = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        scrollY = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int width = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        String text = tempValue.toString();
        text = replaceFirst(text, "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        RichText block = new RichText(text);
        tempValue = ScriptEngine.popLast(args);
        int linesPerPage = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int interval = tempValue == null ? 200 : ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        boolean wait = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        waiting = wait;
        if (wait) {
            scrollEnabled = true;
            holdPending = false;
            setWait(wait, 0x7fffffff);
        }
        scrollPager = new TextPager(block, width, 1, linesPerPage, interval, true, scrollEnabled);
        if (scrollEnabled) {
            // number of pages, rounded up
            int lines = GameUtil.countWrappedLines(block, width);
            scrollSteps = lines % linesPerPage == 0 ? lines / linesPerPage : lines / linesPerPage + 1;
            scrollStep = 0;
        }
        scrolling = true;
    }

    /**
     * The argument defaults to true. The unit list is filled only when it is empty, so repeated
     * hide calls act on the same units. Showing them also empties the list, so the next hide
     * gathers the units again.
     */
    private final void setAllActorsVisible(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        boolean visible = tempValue != null ? ((ScriptValue) tempValue).boolValue : true;
        if (hiddenActors.size() == 0) {
            Input.gameManager.collectUnits(hiddenActors, true);
        }
        for (int i = 0; i < hiddenActors.size(); i++) {
            ((Unit) hiddenActors.elementAt(i)).visible = visible;
        }
        if (visible) {
            hiddenActors.removeAllElements();
        }
    }

    /**
     * Pops unit id and a state that is set with no change, then an optional x and the y that must
     * follow it.
     */
    private final void setActorPosition(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int direction = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        unit.setState((byte) direction);
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            int x = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(args);
            unit.setPosition(x, ((ScriptValue) tempValue).intValue);
        }
    }

    /**
     * Builds a trigger zone from x, y, width, height, map id and script id. An optional flag sets
     * kind to 2 for true or 1 for false, and an optional zone id follows.
     */
    private final void addEffect(Vector args) {
        TriggerZone zone = new TriggerZone();
        tempValue = ScriptEngine.popLast(args);
        int x = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int y = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int width = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int height = ((ScriptValue) tempValue).intValue;
        zone.bounds.set(x, y, width, height);
        tempValue = ScriptEngine.popLast(args);
        zone.mapId = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        zone.scriptId = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            zone.kind = ((ScriptValue) tempValue).boolValue ? (byte) 2 : (byte) 1;
        }
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            zone.zoneId = (short) ((ScriptValue) tempValue).intValue;
        }
        Input.gameManager.addZone(zone);
    }

    private final void setTipIndex(Vector args) {
        GameData.hintId = (short) ((ScriptValue) ScriptEngine.popLast(args)).intValue;
    }

    /**
     * Optional forward flag, default true, then an optional reverse flag; reverse chooses wipe
     * mode 3, and 4 is used otherwise.
     */
    private final void showTransition(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        transitionPending = true;
        boolean forward = true;
        boolean reverse = false;
        if (tempValue != null) {
            forward = ((ScriptValue) tempValue).boolValue;
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                reverse = ((ScriptValue) tempValue).boolValue;
            }
        }
        transition = new ScreenWipe(forward, reverse ? 3 : 4, 1356367129);
    }

    /**
     * simple is true for 208 and false for 239. Both take an optional forward flag. 208 then reads
     * one flag that gives mode 1 or 0. 239 reads a mode, a hex colour string that gets an "0x"
     * prefix before parsing (so "FF0000" becomes "0xFF0000"), and the fadeOut flag.
     */
    private final void startFade(Vector args, boolean simple) {
        tempValue = ScriptEngine.popLast(args);
        fading = true;
        boolean forward = true;
        int mode = 0;
        int color = 0;
        if (tempValue != null) {
            forward = ((ScriptValue) tempValue).boolValue;
            tempValue = ScriptEngine.popLast(args);
            if (!simple) {
                if (tempValue != null) {
                    mode = ((ScriptValue) tempValue).intValue;
                }
                tempValue = ScriptEngine.popLast(args);
                if (tempValue != null) {
                    color = GameUtil.parseIntValue((new StringBuffer()).append("0x").append(tempValue.toString()).toString());
                }
                tempValue = ScriptEngine.popLast(args);
                if (tempValue != null) {
                    fadeOut = ((ScriptValue) tempValue).boolValue;
                }
            } else {
                boolean fadeIn = false;
                if (tempValue != null) {
                    fadeIn = ((ScriptValue) tempValue).boolValue;
                    mode = fadeIn ? 1 : 0;
                }
            }
        }
        fader = new ScreenWipe(forward, mode, color);
    }

    /**
     * With no arguments, the active party is cleared. Otherwise state 1 adds or removes the unit
     * and state 2 activates or deactivates it; a missing flag counts as false, which means remove
     * or deactivate.
     */
    private final void changeParty(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        if (tempValue == null) {
            GameManager.party.clearActive();
            return;
        }
        int state = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        tempValue = ScriptEngine.popLast(args);
        boolean enabled = tempValue != null && ((ScriptValue) tempValue).boolValue;
        switch (state) {
        case 1:
            if (enabled) {
                GameManager.party.addMember(unit);
            } else {
                GameManager.party.removeMember(unit);
            }
            break;

        case 2:
            if (enabled) {
                GameManager.party.activate(unit);
            } else {
                GameManager.party.deactivate(unit);
            }
            break;

        default:
            break;
        }
    }

    /**
     * The action defaults to 0. Actions 0 to 3 call offer, start, reward or abandon, and any other
     * value does nothing.
     */
    private final void changeQuest(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int action = tempValue == null ? 0 : ((ScriptValue) tempValue).intValue;
        Quest quest = GameManager.missionManager.findEntry(id, true);
        switch (action) {
        case 0:
            quest.offer();
            break;

        case 1:
            quest.start();
            break;

        case 2:
            quest.reward();
            break;

        case 3:
            quest.abandon();
            break;

        default:
            break;
        }
    }

    /**
     * type 1 adds the value to gold, and type 2 shares it as experience. Types 3 and 0 pop a third
     * value: type 3 adds it to quest points at index - 1, and type 0 dispatches a mission event.
     */
    private final void changeStat(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int type = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int index = ((ScriptValue) tempValue).intValue;
        switch (type) {
        case 1:
            GameData.gold += index;
            break;

        case 2:
            GameManager.party.shareExp(index, false);
            break;

        case 3:
            tempValue = ScriptEngine.popLast(args);
            int amount = ((ScriptValue) tempValue).intValue;
            // Points are capped above only. With 2900 points, adding 250 gives 3150, which is then
            // clamped to 3000.
            GameManager.questPoints[index - 1] += (short) amount;
            if (GameManager.questPoints[index - 1] >= 3000) {
                GameManager.questPoints[index - 1] = 3000;
            }
            break;

        case 0:
            tempValue = ScriptEngine.popLast(args);
            int progress = ((ScriptValue) tempValue).intValue;
            GameManager.missionManager.dispatchEvent(index, progress);
            break;

        default:
            break;
        }
    }

    /**
     * When the id differs from the current lead, the new unit takes over the old player's position
     * and state in the view and becomes GameManager.player. An optional control mode can follow,
     * and after it an optional lock flag.
     */
    private final void changeRole(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        if (id != GameData.leadId) {
            GameData.leadId = (byte) id;
            this.manager.view.removeUnitView(GameManager.player);
            Unit unit = this.manager.findUnit(id);
            unit.refreshAction();
            unit.visible = true;
            unit.setPosition(GameManager.player.getX(), GameManager.player.getY());
            unit.setState(GameManager.player.state);
            this.manager.view.addUnitView(unit);
            GameManager.player = unit;
        }
        tempValue = ScriptEngine.popLast(args);
        if (tempValue != null) {
            int mode = ((ScriptValue) tempValue).intValue;
            GameData.controlMode = (byte) mode;
            tempValue = ScriptEngine.popLast(args);
            if (tempValue != null) {
                GameData.controlLocked = ((ScriptValue) tempValue).boolValue;
            }
        }
    }

    /**
     * Pops the boss id first, then the background index, and pushes a BattleScreen. As in
     * enterMap, previousScreen is dropped and the script is left disabled and waiting.
     */
    private final void startBattle(Vector args) {
        BattleScreen.setBossId(((ScriptValue) ScriptEngine.popLast(args)).intValue);
        BattleScreen.setBgIndex(((ScriptValue) ScriptEngine.popLast(args)).intValue);
        this.manager.flushReserve();
        previousScreen = null;
        this.manager.pushScreenOpt(new BattleScreen(), true);
        setEnabled(false);
        focused = false;
        waiting = true;
        System.gc();
    }

    private final void setActorLevel(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int actorId = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int level = ((ScriptValue) tempValue).intValue;
        this.manager.findUnit(actorId).stats.setLevel(level);
    }

    /**
     * The level is wrapped in a ScriptValue so that the interpreter can use it as the command's
     * result.
     */
    private final Object getActorLevel(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        return new ScriptValue(this.manager.findUnit(id).stats.level);
    }

    private final void setActorSpeed(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        tempValue = ScriptEngine.popLast(args);
        int speed = ((ScriptValue) tempValue).intValue;
        // -1 stands for speed 40.
        if (speed == -1) {
            speed = 40;
        }
        unit.setSpeed(speed);
    }

    /**
     * Frozen defaults to true and sets action 2; false puts the unit back to its default action.
     */
    private final void setActorFrozen(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int id = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        tempValue = ScriptEngine.popLast(args);
        boolean frozen = tempValue == null ? true : ((ScriptValue) tempValue).boolValue;
        if (frozen) {
            unit.setAction(2);
        } else {
            unit.setAction(unit.defaultAction);
        }
    }

    /**
     * Finds the first layer whose animator has the popped model id, and does nothing if there is
     * none. Every layer is cast to EffectAnimation. An action above -1 sets the frame, and an
     * optional flag removes the layer.
     */
    private final void setEffectAction(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        short modelId = (short) ((ScriptValue) tempValue).intValue;
        EffectAnimation controller = null;
        for (int i = 0; i < painter.layerCount; i++) {
            EffectAnimation candidate = (EffectAnimation) painter.getLayer(i);
            if (candidate.getAnimator().modelId == modelId) {
                controller = candidate;
                break;
            }
        }
        if (controller == null) {
            return;
        }
        tempValue = ScriptEngine.popLast(args);
        int action = ((ScriptValue) tempValue).intValue;
        if (action > -1) {
            controller.getAnimator().setFrame(action);
        }
        tempValue = ScriptEngine.popLast(args);
        boolean remove = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        if (remove) {
            painter.removeLayer(controller);
        }
    }

    private final void removeActor(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        int slot = ((ScriptValue) tempValue).intValue;
        this.manager.removeReserve(slot);
    }

    /**
     * Finds the first layer whose model id matches. When absolute is false, direction 1 to 4 moves
     * it by amount along +y, -y, -x or +x, the same order as moveActor. When absolute is true,
     * direction and amount are used as the new x and y.
     */
    private final void moveEffect(Vector args) {
        tempValue = ScriptEngine.popLast(args);
        short modelId = (short) ((ScriptValue) tempValue).intValue;
        EffectAnimation controller = null;
        for (int i = 0; i < painter.layerCount; i++) {
            EffectAnimation candidate = (EffectAnimation) painter.getLayer(i);
            if (candidate.getAnimator().modelId == modelId) {
                controller = candidate;
                break;
            }
        }
        if (controller == null) {
            return;
        }
        tempValue = ScriptEngine.popLast(args);
        int direction = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        int amount = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(args);
        boolean absolute = ((ScriptValue) tempValue).boolValue;
        Sprite sprite = controller.getAnimator();
        if (!absolute) {
            switch (direction) {
            case 1:
                sprite.setPosition(sprite.x, sprite.y + amount);
                break;

            case 2:
                sprite.setPosition(sprite.x, sprite.y - amount);
                break;

            case 3:
                sprite.setPosition(sprite.x - amount, sprite.y);
                break;

            case 4:
                sprite.setPosition(sprite.x + amount, sprite.y);
                break;

            default:
                break;
            }
        } else {
            sprite.setPosition(direction, amount);
        }
    }

    /**
     * Static so the anonymous callbacks can reach the private setWait through the script reference
     * they keep.
     */
    public static final void setWaitFrom(GameScript script, boolean waiting, int limit) {
        script.setWait(waiting, limit);
    }

    public static final LayerManager painter() {
        return painter;
    }

}
