package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScript extends Widget implements Chooser {
    public boolean loaded = false;
    private ScriptEngine interpreter;
    private Vector commands;
    private static final ItemList sequencer = new ItemList();
    private Widget previousScreen;
    public int commandIndex = 0;
    public int waitCounter = 0;
    public int waitLimit = 0;
    private boolean waiting;
    private boolean timelinePending;
    private boolean skipping;
    private boolean restorePrevious = true;
    private TextPager animator;
    private int scrollX;
    private int scrollY;
    private int scrollStep;
    private int scrollSteps;
    private boolean scrolling;
    private boolean scrollEnabled;
    private boolean holdPending;
    private long holdStart;
    private Image backImage;
    private int imageX;
    private int imageY;
    private boolean fading;
    private boolean fadeOut;
    private boolean showingImage;
    private boolean transitionPending;
    private static final MapCamera camera = GameManager.rng;
    private static final LayerManager painter = new LayerManager();
    private static final Vector pausedActors = new Vector(5, 2);
    private ScreenWipe fader;
    private ScreenWipe transition;
    private Object tempValue;
    public static boolean debugMode = false;
    public static boolean autoPlay = false;
    private boolean imageDone;
    private int imageMode;
    private int imageOffset;
    private int imageMargin;

    public GameScript() {
        imageDone = false;
        imageMode = 0;
        imageOffset = 0;
        imageMargin = 80;
    }

    public final void switchScreen(Widget screen) {
        if (screen != null) {
            screen.setEnabled(false);
        }
        previousScreen = screen;
        setEnabled(true);
        visible2 = true;
        setWait(false, 0);
    }

    private final void enableSound(Vector vector) {
        ScriptEngine.popLast(vector);
        Flags.enabled = true;
    }

    private final void refreshSlots(Vector vector) {
        boolean visible = ((ScriptValue) ScriptEngine.popLast(vector)).boolValue;
        GameManager.stateManager.clearAll();
        if (visible) {
            for (int i = 500; i < 503; i++) {
                GameManager.stateManager.addItem(Input.gameManager.findUnit(i));
                Input.gameManager.findUnit(i).setFrameIndex(60);
                Input.gameManager.findUnit(i).refresh();
            }
        } else {
            GameManager.stateManager.addItem(Input.gameManager.findUnit(50));
        }
    }

    private final void setHeroMode(Vector vector) {
        boolean visible = ((ScriptValue) ScriptEngine.popLast(vector)).boolValue;
        Unit hero = manager.findUnit(50);
        if (visible) {
            MapView.active = true;
            hero.loadSprite(137);
        } else {
            MapView.active = false;
            hero.refreshAction();
        }
        Input.gameManager.view.update(hero);
    }

    private final void openFlyMap(Vector vector) {
        GameData.putConfig("openfly", "true");
        manager.saveOrigins();
    }

    private final void scheduleDelay(Vector vector) {
        final int duration = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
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

    private final void playAnimation(Vector vector) {
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        Quest quest = GameManager.missionManager.findEntry(id, false);
        QuestDetail panel = new QuestDetail(quest);
        panel.open(Input.gameManager.topScreen());
    }

    private final void showTip() {
        if (GameData.secondIndex > 0) {
            TipPanel panel = new TipPanel(GameData.getSecondString(GameData.secondIndex));
            panel.open(this);
            setWait(true, 0);
        }
    }

    private final void openMenu(Vector vector) {
        String name = ((ScriptValue) ScriptEngine.popLast(vector)).text;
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

    private final void setAutoPlay(Vector vector) {
        autoPlay = ((ScriptValue) ScriptEngine.popLast(vector)).boolValue;
    }

    private final void setActorFrozen2(final Vector vector) {
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        boolean visible = ((ScriptValue) ScriptEngine.popLast(vector)).boolValue;
        Vector list = Input.gameManager.view.objects;
        for (int i = 0; i < list.size(); i++) {
            Triggerable trigger;
            if ((trigger = (Triggerable) list.elementAt(i)) instanceof StoryEntrance && ((StoryEntrance) trigger).stageId == id) {
                ((StoryEntrance) trigger).unlocked = visible;
                if (visible) {
                    MapView.lockedStages[id - 1] = 0;
                    return;
                } else {
                    MapView.lockedStages[id - 1] = 1;
                    return;
                }
            }
        }
    }

    private final void setWait(boolean waiting, int limit) {
        this.waiting = waiting;
        waitLimit = limit;
        waitCounter = 0;
    }

    public final void onDialogAction(Widget screen, int action, String text) {
        if (action != 1001 && action != 1002 && action != 1003 && action != 1004 && action != 1005 && action != 1010
                && action != 1011 && action != 1020 && action != 1021 && action != 1030 && action != 1031 && action != 1040
                && action != 1041 && action != 1050 && action != 1051 && action != 1060 && action != 1061 && action != 1070
                && action != 1071 && action != 1080 && action != 1081 && action != 1090 && action != 1091 && action != 2000
                && action != 2001 && MapView.active) {
            MapView.active = false;
            if (GameManager.player != null) {
                GameManager.player.refreshAction();
                Input.gameManager.view.update(GameManager.player);
            }
        }
        ResourceArchive archive = new ResourceArchive();
        archive.loadFromResource(GameUtil.resourcePath((byte) 5, text, (byte) 2));
        loadScript(screen, archive.getStream(action));
        archive.clear();
    }

    public final void loadScript(Widget screen, DataInputStream stream) {
        switchScreen(screen);
        Unit.paused = true;
        interpreter = new ScriptEngine();
        interpreter.registerHandler(this);
        commandIndex = 0;
        interpreter.load(stream);
        commands = interpreter.actions;
        loaded = true;
        manager.pushScreen(this);
    }

    public final void reset() {
        if (!loaded) {
            return;
        }
        Unit.paused = false;
        sequencer.clear();
        manager.flushReserve();
        camera.centerOn(GameManager.player);
        commands = null;
        interpreter = null;
        animator = null;
        tempValue = null;
        pausedActors.removeAllElements();
        holdPending = false;
        transitionPending = false;
        timelinePending = false;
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
        animator = null;
        backImage = null;
        loaded = false;
        Unit.paused = false;
        setEnabled(false);
        if (restorePrevious && previousScreen != null) {
            previousScreen.setEnabled(true);
        }
        previousScreen = null;
        restorePrevious = true;
        manager.popScreen(this);
        System.gc();
    }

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
        GameManager.debugMode = true;
        if (skipping) {
            if (Input.isPressed(8192)) {
                skipping = false;
            }
            return;
        }
        if (scrolling && scrollEnabled) {
            if (!holdPending && animator.isPageDone()) {
                holdPending = true;
                holdStart = System.currentTimeMillis();
            }
            if (holdPending && System.currentTimeMillis() - holdStart >= 2000L) {
                holdPending = false;
                if (animator.nextPage()) {
                    scrollStep++;
                }
            } else if (Input.isPressed(20480)) {
                holdPending = false;
                if (animator.nextPage()) {
                    scrollStep++;
                }
            }
            if (scrollStep >= scrollSteps) {
                animator = null;
                setWait(false, 0);
                scrollSteps = 0;
                scrollStep = 0;
                scrollEnabled = false;
                scrolling = false;
                holdPending = false;
            }
        }
        if (timelinePending) {
            if (camera.stepToward()) {
                timelinePending = false;
                setWait(false, 0);
            }
            return;
        }
        if (waiting) {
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
        if (commandIndex >= size) {
            if (!autoPlay) {
                GameManager.debugMode = false;
            }
            reset();
            return;
        }
        ScriptNode node = null;
        try {
            do {
                if (commandIndex >= size) {
                    return;
                }
                node = (ScriptNode) commands.elementAt(commandIndex);
                commandIndex = interpreter.step(sequencer, node, commandIndex);
            } while (!waiting);
            return;
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("\u884C\u53F7:").append(node.id).append(",")
                    .append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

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
            int clipX = canvas.getOriginX();
            int clipY = canvas.getOriginY();
            int clipWidth = canvas.getWidth();
            int clipHeight = canvas.getHeight();
            canvas.setColor(0);
            canvas.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            switch (imageMode) {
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
                if (scrolling) {
                    canvas.setClipRect(0, 0, GameData.screenWidth, 240);
                }
                canvas.drawImage(backImage, 0, (GameData.screenHeight - backImage.getHeight()) + imageOffset - imageMargin, 0);
                canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
                imageOffset += 3;
                if (GameData.screenHeight - backImage.getHeight() + imageOffset - imageMargin >= 0) {
                    imageOffset = imageMargin + backImage.getHeight() - GameData.screenHeight;
                    imageDone = true;
                }
                break;

            default:
                break;
            }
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
            if (!scrollEnabled && animator.finished) {
                animator = null;
                scrolling = false;
            }
            if (animator != null) {
                animator.draw(canvas, scrollX, scrollY);
            }
        }
        painter.setOffset(GameManager.rng.getX(), GameManager.rng.getY());
        painter.draw(canvas);
        if (skipping) {
            canvas.drawStringWithOutline("\u8DF3\u8FC7", GameData.screenWidth, GameData.screenHeight, 40, 0xffffff, true, 0);
        }
    }

    public final boolean accepts(int i) {
        if (i < 200 || i > 263) {
            return false;
        }
        return true;
    }

    public static final String replaceFirst(String text, String target, String replacement) {
        int index;

        if ((index = text.indexOf(target)) == -1) {
            return text;
        } else {
            int end = index + target.length();
            return (new String((new StringBuffer()).append(text.substring(0, index)).append(replacement).append(text.substring(end)).toString()));
        }
    }

    public final Object pick(Vector vector, int i) {
        tempValue = null;
        switch (i) {
        case 200:
            showDialogue(vector);
            break;

        case 201:
            setPauseTime(vector);
            break;

        case 202:
            setTile(vector);
            break;

        case 203:
            addActor(vector);
            break;

        case 204:
            moveActor(vector);
            break;

        case 205:
            controlAnimation(vector);
            break;

        case 206:
            setActorAnim(vector);
            break;

        case 207:
            showText(vector);
            break;

        case 208:
            startFade(vector, true);
            break;

        case 209:
            Input.setWaitState(true, ((ScriptValue) ScriptEngine.popLast(vector)).intValue);
            break;

        case 210:
            setActorState(vector);
            break;

        case 211:
            playActorMove(vector);
            break;

        case 212:
            enterMap(vector);
            break;

        case 213:
            restartGame(vector);
            break;

        case 214:
            addZone(vector);
            break;

        case 215:
            setSelectMode(vector);
            break;

        case 216:
            startScroll(vector);
            break;

        case 217:
            showImage(vector);
            break;

        case 218:
            showingImage = false;
            backImage = null;
            imageOffset = 0;
            setWait(false, 0);
            break;

        case 219:
            showTransition(vector);
            break;

        case 222:
            setAllActorsPaused(vector);
            break;

        case 223:
            setActorPosition(vector);
            break;

        case 224:
            return (GameManager.lookup(ScriptEngine.popLast(vector).toString()));

        case 226:
            DialogBox box = new DialogBox(this, GameUtil.splitString(ScriptEngine.popLast(vector).toString(), '|'));
            box.open(this, false);
            waiting = true;
            break;

        case 228:
            this.manager.findUnit(GameData.leadId).setFrameIndex(((ScriptValue) ScriptEngine.popLast(vector)).intValue);
            break;

        case 229:
            addEffect(vector);
            break;

        case 230:
            setSpeed2(vector);
            break;

        case 231:
            changeMode(vector);
            break;

        case 232:
            Input.gameManager.removeEffectById(((ScriptValue) ScriptEngine.popLast(vector)).intValue);
            break;

        case 234:
            changeStat(vector);
            break;

        case 236:
            waiting = true;
            skipping = true;
            break;

        case 237:
            changeRole(vector);
            break;

        case 239:
            startFade(vector, false);
            break;

        case 240:
            GameManager.difficulty = (byte) ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
            break;

        case 241:
            int flag = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
            GameManager.flags[flag] = ((ScriptValue) ScriptEngine.popLast(vector)).boolValue;
            this.manager.saveOrigins();
            break;

        case 242:
            return new ScriptValue(GameManager.flags[((ScriptValue) ScriptEngine.popLast(vector)).intValue]);

        case 244:
            new SaveSlotDialog(false).open(this);
            waiting = true;
            break;

        case 245:
            setActorFrame(vector);
            break;

        case 246:
            return getActorValue(vector);

        case 247:
            setActorSpeed(vector);
            break;

        case 248:
            setActorFrozen(vector);
            break;

        case 249:
            setTileFlag(vector);
            break;

        case 250:
            setMapIndex(vector);
            break;

        case 251:
            moveTile(vector);
            break;

        case 252:
            boolean visible = ((ScriptValue) ScriptEngine.popLast(vector)).boolValue;
            setWait(visible, visible ? 0x7fffffff : 0);
            break;

        case 253:
            setHeroMode(vector);
            break;

        case 254:
            enableSound(vector);
            break;

        case 255:
            openMenu(vector);
            break;

        case 256:
            playAnimation(vector);
            break;

        case 257:
            showChapter(vector);
            break;

        case 258:
            scheduleDelay(vector);
            break;

        case 259:
            showTip();
            break;

        case 260:
            setActorFrozen2(vector);
            break;

        case 261:
            openFlyMap(vector);
            break;

        case 262:
            refreshSlots(vector);
            break;

        case 263:
            setAutoPlay(vector);
            break;

        default:
            break;
        }
        return null;
    }

    private final void playActorMove(final Vector vector) {
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        final Unit unit = manager.findUnit(id);
        final int x = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        final int y = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            int sprite = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(vector);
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
            final EffectAnimation ctrl1 = GameManager.modeConfig.getFrame(sprite);
            EffectAnimation ctrl2 = GameManager.modeConfig.getFrame(sprite);
            ctrl1.handleClick(x, y);
            ctrl1.setMode(0);
            ctrl2.handleClick(unit.getX(), unit.getY());
            ctrl2.setMode(0);
            ctrl2.setTarget(new Lifecycle() {
                private final Unit target;
                private final int targetX;
                private final int targetY;
                private final EffectAnimation effect;

                {
                    target = unit;
                    targetX = x;
                    targetY = y;
                    effect = ctrl1;
                }

                public final byte getKind() {
                    return 0;
                }

                public final void reset() {
                    target.visible = false;
                    target.setPosition(targetX, targetY);
                }

                public final void tick() {
                    GameScript.painter().addLayer(effect);
                }
            });
            ctrl1.setTarget(new Lifecycle() {
                private final Unit actor;
                private final Callback done;

                {
                    actor = unit;
                    done = callback;
                }

                public final byte getKind() {
                    return 0;
                }

                public final void reset() {
                    actor.visible = true;
                }

                public final void tick() {
                    if (done != null) {
                        done.call();
                    }
                }
            });
            painter.addLayer(ctrl2);
        } else {
            unit.setPosition(x, y);
        }
    }

    private final void setActorState(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int value = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        int action = 0;
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            action = ((ScriptValue) tempValue).intValue;
            int character = 0;
            tempValue = ScriptEngine.popLast(vector);
            if (tempValue != null) {
                character = ((ScriptValue) tempValue).intValue;
                if (character >= 0) {
                    unit.loadSprite(character);
                }
            }
            tempValue = ScriptEngine.popLast(vector);
            if (tempValue != null) {
                int frame = ((ScriptValue) tempValue).intValue;
                unit.setDetailLevel(frame);
            }
        }
        if (value != 0) {
            unit.visible = value == 1;
        }
        if (action != 0) {
            if (unit.sprite.animIndex == 2) {
                if (action == 1) {
                    unit.sprite.resetAction();
                }
            } else {
                unit.setStateFlag((byte) (action - 1), true);
            }
        }
    }

    private final void showChapter(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        String text = tempValue.toString();
        text = replaceFirst(text, "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        tempValue = ScriptEngine.popLast(vector);
        int hintType = 50;
        int mode = 1;
        int speed = 1;
        if (tempValue != null) {
            hintType = ((ScriptValue) tempValue).intValue;
        }
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            mode = ((ScriptValue) tempValue).intValue;
            if (mode <= 0) {
                tempValue = ScriptEngine.popLast(vector);
                speed = ((ScriptValue) tempValue).intValue;
            }
        }
        GameManager.showHintDefault(Input.gameManager.topScreen(), text, hintType, speed, mode);
        setWait(true, 0);
    }

    private final void setPauseTime(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            waitLimit = ((ScriptValue) tempValue).intValue;
        } else {
            waitLimit = 0;
        }
        setWait(true, waitLimit);
    }

    private final void showDialogue(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        String text = tempValue.toString();
        text = replaceFirst(text, "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        tempValue = ScriptEngine.popLast(vector);
        int hintType = 50;
        int mode = 1;
        int speed = 1;
        if (tempValue != null) {
            hintType = ((ScriptValue) tempValue).intValue;
        }
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            mode = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(vector);
            speed = ((ScriptValue) tempValue).intValue;
        }
        GameManager.showHintDefault(this, text, hintType, speed, mode);
        setWait(true, 0);
    }

    private final void showText(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        String text = replaceFirst(tempValue.toString(), "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            DialogBox box = new DialogBox(text, tempValue.toString());
            box.open(this);
        } else {
            GameManager.showMessage(this, text);
        }
        setWait(true, 0);
    }

    private final void setTile(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int type = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int x = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue == null) {
            camera.moveTo(type, x);
        } else {
            int y = ((ScriptValue) tempValue).intValue;
            camera.setTarget(type, x, y);
            timelinePending = true;
            setWait(true, 0);
        }
    }

    private final void addActor(Vector vector) {
        short spriteIndex = (short) ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        int x = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        int y = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int stateId = tempValue == null ? 0 : ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        Unit unit = null;
        if (tempValue != null && ((ScriptValue) tempValue).boolValue) {
            unit = new Unit((byte) 2);
        } else {
            unit = new Unit();
        }
        unit.setSlot(spriteIndex);
        unit.loadSprite(id);
        unit.setPosition(x, y);
        if (stateId != 0) {
            if (unit.sprite.animIndex > 0 && unit.sprite.animIndex < 3) {
                if (stateId == 1) {
                    unit.sprite.resetAction();
                }
            } else {
                unit.setState((byte) (stateId - 1));
            }
        }
        this.manager.addReserve(unit);
    }

    private final void setActorAnim(Vector vector) {
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        byte value = (byte) ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        tempValue = ScriptEngine.popLast(vector);
        byte direction = tempValue == null ? (byte) -1 : (byte) ((ScriptValue) tempValue).intValue;
        boolean wait = false;
        if (tempValue != null) {
            tempValue = ScriptEngine.popLast(vector);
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
            unit.sprite.callback = null;
            unit.sprite.playAction(value, direction);
            unit.sprite.callback = new Updatable() {
                private final Unit actor;
                private final GameScript owner;

                {
                    owner = GameScript.this;
                    actor = unit;
                }

                public final void update() {
                }

                public final void complete() {
                    setWaitFrom(owner, false, 0);
                    actor.sprite.callback = null;
                }

                public final void tick() {
                    setWaitFrom(owner, false, 0);
                    actor.sprite.callback = null;
                }
            };
        } else {
            unit.sprite.playAction(value, direction);
        }
    }

    private final void moveActor(Vector vector) {
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        byte direction = (byte) (((ScriptValue) ScriptEngine.popLast(vector)).intValue - 1);
        int value = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        tempValue = ScriptEngine.popLast(vector);
        Unit unit = this.manager.findUnit(id);
        boolean wait = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        tempValue = ScriptEngine.popLast(vector);
        boolean isDelta = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        tempValue = ScriptEngine.popLast(vector);
        boolean hasValue = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        if (hasValue) {
            switch (direction) {
            case 0:
                value = unit.getY() + value;
                break;

            case 1:
                value = unit.getY() - value;
                break;

            case 2:
                value = unit.getX() - value;
                break;

            case 3:
                value = unit.getX() + value;
                break;

            default:
                break;
            }
        }
        waiting = wait;
        Callback callback = null;
        if (wait) {
            setWait(wait, 0x7fffffff);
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
        if (isDelta) {
            camera.centerOn(unit);
        }
        unit.moveToward(direction, value, isDelta, callback);
    }

    private final void controlAnimation(Vector vector) {
        int id = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        int x = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        int y = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int targetX = 0;
        int targetY = 0;
        int frameDelay = 0;
        boolean autoAnim = false;
        boolean wait = false;
        if (tempValue != null) {
            targetX = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(vector);
            targetY = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(vector);
            if (tempValue != null) {
                autoAnim = ((ScriptValue) tempValue).boolValue;
                tempValue = ScriptEngine.popLast(vector);
                if (tempValue != null) {
                    frameDelay = ((ScriptValue) tempValue).intValue;
                }
            }
            tempValue = ScriptEngine.popLast(vector);
            if (tempValue != null) {
                wait = ((ScriptValue) tempValue).boolValue;
            }
        }
        EffectAnimation controller = GameManager.modeConfig.getFrame(id);
        controller.handleClick(x, y);
        controller.setMode(frameDelay);
        if (frameDelay > 0) {
            controller.getScene().setFrame(frameDelay);
        }
        if (wait) {
            controller.clearScene();
        }
        if (controller.recording || autoAnim) {
            if (autoAnim) {
                setWait(true, 0x7fffffff);
            }
            final Callback callback = autoAnim ? new Callback() {
                private final GameScript script;

                {
                    script = GameScript.this;
                }

                public final void call() {
                    setWaitFrom(script, false, 0);
                }
            } : null;
            controller.getRecorder().setTarget(targetX, targetY);
            controller.setTarget(new Lifecycle() {
                private final Callback done;

                {
                    done = callback;
                }

                public final byte getKind() {
                    return 0;
                }

                public final void reset() {
                }

                public final void tick() {
                    if (done != null) {
                        done.call();
                    }
                }
            });
        }
        painter.addLayer(controller);
    }

    private final void enterMap(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        GameData.stage = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            int tileX = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(vector);
            int tileY = ((ScriptValue) tempValue).intValue;
            camera.moveTo(tileX, tileY);
        }
        previousScreen = null;
        this.manager.flushReserve();
        this.manager.pushScreenOpt(new Game(), true);
        setEnabled(false);
        setWait(true, 0);
        System.gc();
    }

    private final void addZone(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        TriggerZone zone = new TriggerZone();
        zone.tileY = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        zone.kind = (byte) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        zone.tileX = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int x = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int y = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int width = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int height = ((ScriptValue) tempValue).intValue;
        zone.bounds.set(x, y, width, height);
        Input.gameManager.addEffect(zone);
    }

    private final void showImage(Vector vector) {
        imageX = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        imageY = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        String fileName = ScriptEngine.popLast(vector).toString();
        imageMode = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        backImage = GameUtil.loadImage(fileName);
        showingImage = true;
    }

    private final void startScroll(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        scrollX = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        scrollY = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int width = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        String text = tempValue.toString();
        text = replaceFirst(text, "\u534E\u83B1\u58EB", "\u963F\u9686\u7D22");
        text = replaceFirst(text, "\u83B1\u6069", "\u6CF0\u5170");
        text = replaceFirst(text, "\u83F2\u5229\u514B\u65AF", "\u5965\u4F2F\u4FEE\u65AF");
        text = replaceFirst(text, "\u4F0A\u8389\u4E1D", "\u74E6\u4F26\u6C40");
        RichText block = new RichText(text);
        tempValue = ScriptEngine.popLast(vector);
        int linesPerPage = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int interval = tempValue == null ? 200 : ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        boolean wait = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        waiting = wait;
        if (wait) {
            scrollEnabled = true;
            holdPending = false;
            setWait(wait, 0x7fffffff);
        }
        animator = new TextPager(block, width, 1, linesPerPage, interval, true, scrollEnabled);
        if (scrollEnabled) {
            // number of pages, rounded up
            int lines = GameUtil.countWrappedLines(block, width);
            scrollSteps = lines % linesPerPage == 0 ? lines / linesPerPage : lines / linesPerPage + 1;
            scrollStep = 0;
        }
        scrolling = true;
    }

    private final void setAllActorsPaused(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        boolean visible = tempValue != null ? ((ScriptValue) tempValue).boolValue : true;
        if (pausedActors.size() == 0) {
            Input.gameManager.collectUnits(pausedActors, true);
        }
        for (int i = 0; i < pausedActors.size(); i++) {
            ((Unit) pausedActors.elementAt(i)).visible = visible;
        }
        if (visible) {
            pausedActors.removeAllElements();
        }
    }

    private final void setActorPosition(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int direction = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        unit.setState((byte) direction);
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            int x = ((ScriptValue) tempValue).intValue;
            tempValue = ScriptEngine.popLast(vector);
            unit.setPosition(x, ((ScriptValue) tempValue).intValue);
        }
    }

    private final void addEffect(Vector vector) {
        TriggerZone zone = new TriggerZone();
        tempValue = ScriptEngine.popLast(vector);
        int x = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int y = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int width = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int height = ((ScriptValue) tempValue).intValue;
        zone.bounds.set(x, y, width, height);
        tempValue = ScriptEngine.popLast(vector);
        zone.tileX = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        zone.tileY = (short) ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            zone.kind = ((ScriptValue) tempValue).boolValue ? (byte) 2 : (byte) 1;
        }
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            zone.mapId = (short) ((ScriptValue) tempValue).intValue;
        }
        Input.gameManager.addEffect(zone);
    }

    private final void setSpeed2(Vector vector) {
        GameData.secondIndex = (short) ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
    }

    private final void showTransition(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        transitionPending = true;
        boolean horizontal = true;
        boolean reverse = false;
        if (tempValue != null) {
            horizontal = ((ScriptValue) tempValue).boolValue;
            tempValue = ScriptEngine.popLast(vector);
            if (tempValue != null) {
                reverse = ((ScriptValue) tempValue).boolValue;
            }
        }
        transition = new ScreenWipe(horizontal, reverse ? 3 : 4, 1356367129);
    }

    private final void startFade(Vector vector, boolean flag) {
        tempValue = ScriptEngine.popLast(vector);
        fading = true;
        boolean horizontal = true;
        int duration = 0;
        int color = 0;
        if (tempValue != null) {
            horizontal = ((ScriptValue) tempValue).boolValue;
            tempValue = ScriptEngine.popLast(vector);
            if (!flag) {
                if (tempValue != null) {
                    duration = ((ScriptValue) tempValue).intValue;
                }
                tempValue = ScriptEngine.popLast(vector);
                if (tempValue != null) {
                    color = GameUtil.parseIntValue((new StringBuffer()).append("0x").append(tempValue.toString()).toString());
                }
                tempValue = ScriptEngine.popLast(vector);
                if (tempValue != null) {
                    fadeOut = ((ScriptValue) tempValue).boolValue;
                }
            } else {
                boolean fadeIn = false;
                if (tempValue != null) {
                    fadeIn = ((ScriptValue) tempValue).boolValue;
                    duration = fadeIn ? 1 : 0;
                }
            }
        }
        fader = new ScreenWipe(horizontal, duration, color);
    }

    private final void setSelectMode(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue == null) {
            GameManager.stateManager.clearSlots();
            return;
        }
        int state = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        tempValue = ScriptEngine.popLast(vector);
        boolean enabled = tempValue != null && ((ScriptValue) tempValue).boolValue;
        switch (state) {
        case 1:
            if (enabled) {
                GameManager.stateManager.addItem(unit);
            } else {
                GameManager.stateManager.removeItem(unit);
            }
            break;

        case 2:
            if (enabled) {
                GameManager.stateManager.equip(unit);
            } else {
                GameManager.stateManager.unequip(unit);
            }
            break;

        default:
            break;
        }
    }

    private final void changeMode(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int action = tempValue == null ? 0 : ((ScriptValue) tempValue).intValue;
        Quest quest = GameManager.missionManager.findEntry(id, true);
        switch (action) {
        case 0:
            quest.accept();
            break;

        case 1:
            quest.complete();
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

    private final void changeStat(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int type = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int index = ((ScriptValue) tempValue).intValue;
        switch (type) {
        case 1:
            GameData.gold += index;
            break;

        case 2:
            GameManager.stateManager.setAllHeroes(index, false);
            break;

        case 3:
            tempValue = ScriptEngine.popLast(vector);
            int amount = ((ScriptValue) tempValue).intValue;
            GameManager.counters[index - 1] += (short) amount;
            if (GameManager.counters[index - 1] >= 3000) {
                GameManager.counters[index - 1] = 3000;
            }
            break;

        case 0:
            tempValue = ScriptEngine.popLast(vector);
            int progress = ((ScriptValue) tempValue).intValue;
            GameManager.missionManager.dispatchEvent(index, progress);
            break;

        default:
            break;
        }
    }

    private final void changeRole(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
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
        tempValue = ScriptEngine.popLast(vector);
        if (tempValue != null) {
            int type = ((ScriptValue) tempValue).intValue;
            GameData.controlMode = (byte) type;
            tempValue = ScriptEngine.popLast(vector);
            if (tempValue != null) {
                GameData.controlLocked = ((ScriptValue) tempValue).boolValue;
            }
        }
    }

    private final void restartGame(Vector vector) {
        BattleScreen.setBossId(((ScriptValue) ScriptEngine.popLast(vector)).intValue);
        BattleScreen.setBgIndex(((ScriptValue) ScriptEngine.popLast(vector)).intValue);
        this.manager.flushReserve();
        previousScreen = null;
        this.manager.pushScreenOpt(new BattleScreen(), true);
        setEnabled(false);
        visible2 = false;
        waiting = true;
        System.gc();
    }

    private final void setActorFrame(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int actorId = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int index = ((ScriptValue) tempValue).intValue;
        this.manager.findUnit(actorId).stats.setLevel(index);
    }

    private final Object getActorValue(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        return new ScriptValue(this.manager.findUnit(id).stats.level);
    }

    private final void setActorSpeed(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        tempValue = ScriptEngine.popLast(vector);
        int speed = ((ScriptValue) tempValue).intValue;
        if (speed == -1) {
            speed = 40;
        }
        unit.setSpeed(speed);
    }

    private final void setActorFrozen(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int id = ((ScriptValue) tempValue).intValue;
        Unit unit = this.manager.findUnit(id);
        tempValue = ScriptEngine.popLast(vector);
        boolean frozen = tempValue == null ? true : ((ScriptValue) tempValue).boolValue;
        if (frozen) {
            unit.setDetailLevel(2);
        } else {
            unit.setDetailLevel(unit.defaultDetail);
        }
    }

    private final void setTileFlag(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        short tileIndex = (short) ((ScriptValue) tempValue).intValue;
        EffectAnimation controller = null;
        for (int i = 0; i < painter.layerCount; i++) {
            EffectAnimation candidate = (EffectAnimation) painter.getLayer(i);
            if (candidate.getScene().modelId == tileIndex) {
                controller = candidate;
                break;
            }
        }
        if (controller == null) {
            return;
        }
        tempValue = ScriptEngine.popLast(vector);
        int speed = ((ScriptValue) tempValue).intValue;
        if (speed > -1) {
            controller.getScene().setFrame(speed);
        }
        tempValue = ScriptEngine.popLast(vector);
        boolean remove = tempValue == null ? false : ((ScriptValue) tempValue).boolValue;
        if (remove) {
            painter.removeLayer(controller);
        }
    }

    private final void setMapIndex(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        int index = ((ScriptValue) tempValue).intValue;
        this.manager.removeReserve(index);
    }

    private final void moveTile(Vector vector) {
        tempValue = ScriptEngine.popLast(vector);
        short tileIndex = (short) ((ScriptValue) tempValue).intValue;
        EffectAnimation controller = null;
        for (int i = 0; i < painter.layerCount; i++) {
            EffectAnimation candidate = (EffectAnimation) painter.getLayer(i);
            if (candidate.getScene().modelId == tileIndex) {
                controller = candidate;
                break;
            }
        }
        if (controller == null) {
            return;
        }
        tempValue = ScriptEngine.popLast(vector);
        int direction = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        int amount = ((ScriptValue) tempValue).intValue;
        tempValue = ScriptEngine.popLast(vector);
        boolean absolute = ((ScriptValue) tempValue).boolValue;
        Sprite sprite = controller.getScene();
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

    public static final void setWaitFrom(GameScript script, boolean waiting, int limit) {
        script.setWait(waiting, limit);
    }

    public static final LayerManager painter() {
        return painter;
    }

}
