/*
 * Runs the title screen as a state machine on the static screenState: onTick reads keys and drawTo
 * paints the view for the same state. State 1 is the main menu. Moving the selection replays
 * effectSprite, whose finishAction sets effectDone, so the highlighted entry is drawn only after
 * the effect has played. Confirming an entry runs runMenuAction, which either opens another widget
 * or switches screenState to the about, sound, exit-confirm or closing views; each of these
 * returns to 1 on its own keys. onShow starts the menu music and loads the background that state 1
 * draws, and onHide releases it and resets the state to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Widget {

    /**
     * Static, so the effect sprite's callback and other classes see the same value. 1 is the main
     * menu; states 0, 2 and 6 draw nothing.
     */
    public static int screenState = 1;
    private Image backImage;
    public   static AnimatedSprite menuSprite = new AnimatedSprite("/res/ui/menu.sprite", "/res/ui/menu.png");
    private Image selectImage = GameUtil.loadImage("/res/ui/menuSelect.png");
    public   static boolean effectDone = false;
    /**
     * When the effect animation ends while the menu is showing, it holds on frame 1 and sets
     * effectDone. The screenState check keeps an animation that finishes during another view from
     * setting the flag.
     */
    private AnimatedSprite        effectSprite = new AnimatedSprite("/res/ui/menuEffect.sprite", "/res/ui/menuEffect.png") {
        
        public void finishAction() {

            if(screenState == 1) {
                setFrame(1);
                MainMenuScreen.effectDone = true;
            }
        }
        
    };
    /**
     * Counts consecutive confirms on the first entry so that initGame runs only on the first one;
     * picking any other entry resets it to 0.
     */
    private int menuActionCount=0;
    
    private int selectedIndex;
    private Image exitImage = GameUtil.loadImage(GameUtil.resourcePath((byte) 6, "last", (byte) 0));

    public MainMenuScreen() {
        effectSprite.setPosition(147, 292);
    }
    private String[] aboutLines = {
        "游戏名称：混乱大陆之",
        "神铭勇士",
        "开发商：示例游戏",
        "工作室",
        "客服电话：010-555012",
        "34",
        "邮箱：service@studio.example"
    };
    
    public void onTick() {
        switch(screenState) {
        case 0:
        case 6:
            break;
            
        case 1:

            // Each move resets the effect to frame 0 and clears effectDone, which hides the
            // highlight until the effect finishes again.
            if(Input.isPressed(2560)) {

                selectedIndex = GameUtil.stepIndex(selectedIndex, 7, 1);
                effectSprite.setFrame(0);
                effectDone = false;

            } else if(Input.isPressed(1280)) {

                selectedIndex = GameUtil.stepIndex(selectedIndex, 7, 0);
                effectSprite.setFrame(0);
                effectDone = false;

            } else if(Input.isPressed(20480)) {
                
                runMenuAction(selectedIndex);

            }
            break;

        // State 2 falls straight back to the menu on the next tick.
        case 2:
            screenState = 1;
            break;
            
        case 8:

            if(Input.isPressed(4096)) {

                Input.exit(true);

            } else if(Input.isPressed(8192)) {

                screenState = 1;

            }
            break;
            
        // Sound prompt: one key turns sound on, starts the menu music and ends the tick; the other
        // leaves sound off. Either one goes to the menu.
        case 7:

            if(Input.isPressed(4096)) {

                Input.soundEnabled = true;
                screenState = 1;
                Input.playMusic(GameUtil.resourcePath((byte) 0, "menu", (byte) 3));
                return;

            } else if(Input.isPressed(24584)) {

                Input.soundEnabled = false;
                screenState = 1;

            }
            
            break;
        
            
        case 9:                       //退出确认

            // One key moves on to the closing screen of state 10, and the other returns to the
            // menu.
            if(Input.isPressed(8192)) {

                screenState = 10;

            } else if (Input.isPressed(4096)){
                screenState = 1;
            }
            break;
            
        // State 10 always exits; the two keys differ only in the flag passed to Input.exit.
        case 10:

            if(Input.isPressed(4096)) {

                Input.exit(true);

            } else if (Input.isPressed(8192)){
                Input.exit(false);
             }
            break;
       case 3:
            if(Input.isPressed(8192) || Input.isPressed(4096)) {

                screenState = 1;

            }
          break;
      // Each press of the toggle key flips soundEnabled and stops or restarts the menu music to
      // match; either back key returns to the menu.
      case 5:
            if(Input.isPressed(24320)) {

                Input.soundEnabled = !Input.soundEnabled;

                if(!Input.soundEnabled) {

                    Input.stopMusic();

                } else {

                    Input.playMusic(GameUtil.resourcePath((byte) 0, "menu", (byte) 3));

                }
            }
            if(Input.isPressed(8192) || Input.isPressed(4096)) {

                screenState = 1;

            }
            break;
        }
    }


    /**
     * Index 0 starts the game. 1 and 4 open SaveSlotDialog and HelpScreen over this widget. 2, 5
     * and 6 switch to the sound, about and exit-confirm views. 3 exits at once, and 7 goes to the
     * closing screen.
     */
    private void runMenuAction(int index) {
        switch(index) {
            case 0:

                if(menuActionCount < 1) {

                    manager.initGame();

                }

                // Disabling the menu after starting stops it from taking input. menuActionCount
                // still guards initGame if the menu is re-enabled before another entry is picked.
                this.setEnabled(false);
                menuActionCount++;
                break;

            case 1:

                new SaveSlotDialog(true).open(this);
                menuActionCount = 0;
                break;

            case 2:

                screenState = 5;
                menuActionCount = 0;

                break;
            case 3:
                Input.exit(true);
                menuActionCount = 0;

                break;
            case 4:
                // 游戏帮助
                new HelpScreen().open(this);
                menuActionCount = 0;
                break;
            case 5:
                screenState = 3;
                menuActionCount = 0;

                break;
            case 6:
                screenState = 9;
                menuActionCount = 0;

                break;
            case 7:
                screenState = 10;
                menuActionCount = 0;

                break;
        }
    }
    
    /**
     * backImage is loaded here and dropped in onHide, so state 1 can only be drawn while the
     * screen is shown.
     */
    public void onShow() {
        super.onShow();
        Input.playMusic(GameUtil.resourcePath((byte) 0, "menu", (byte) 3));
        backImage = GameUtil.loadImage(GameUtil.resourcePath((byte) 0, "back", (byte) 0));
        GameData.setLoadProgress(100);
    }

    public void onHide() {
        backImage = null;
        screenState = 1;
        Input.stopMusic();
    }

    public void drawTo(TranslatedCanvas g) {
        switch(screenState) {
            case 1:

                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                effectSprite.draw(g);

                if(effectDone) {
                    // selectImage holds seven equal-width cells, one per menu entry. The cell for
                    // selectedIndex is drawn centred on the effect position (147, 292); e.g. a
                    // 700-pixel-wide image gives 100-pixel cells.
                    g.drawImageRegionAligned(selectImage, 147, 292, selectImage.getWidth() / 7, selectImage.getHeight(), 0, selectedIndex,  Graphics.HCENTER | Graphics.VCENTER);
                }

                break;
                
            case 8:
                 g.drawImage(exitImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                 drawActivateNetwork(g);//激活网络
                 break;
                 
            case 2:
                break;

            case 3:
                // uiSprite is a shared Dialog sprite, so its frame and position are set before
                // each draw, and the text is placed relative to its bounding box.
                Dialog.uiSprite.setFrame(51);

                Dialog.uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
                Dialog.uiSprite.draw(g);

                g.setColor(0xFFFFFF);
                g.drawString("游戏关于", Dialog.uiSprite.getX(0) + Dialog.uiSprite.getWidth(0)/2, Dialog.uiSprite.getY(0) + 12, Graphics.HCENTER | Graphics.VCENTER);
                drawAboutLines(g,Dialog.uiSprite.getX(0)+12, Dialog.uiSprite.getY(0) + 22);
                break;
            case 5:
                Dialog.uiSprite.setFrame(47);

                Dialog.uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
                Dialog.uiSprite.draw(g);

                g.setColor(0xFFFFFF);
                g.drawString("声音：" + (Input.soundEnabled ? "开" : "关"),
                        Dialog.uiSprite.getX(0) + Dialog.uiSprite.getWidth(0)/2,
                        Dialog.uiSprite.getY(0)+Dialog.uiSprite.getHeight(0)/2 + 2,
                        Graphics.HCENTER|Graphics.VCENTER);
                break;
    
            case 6:
                break;

            case 7:
                drawSoundPrompt(g);

                break;
                
            case 9:
                
                drawExitConfirm(g);
                break;
            case 10:        //添加背景
                
                g.drawImage(exitImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                drawMoreGames(g);
                
        }
    }
    
    /**
     * Lines are stacked one font height apart; e.g. the seventh line is drawn at y + 6*fontHeight.
     */
    public void drawAboutLines(TranslatedCanvas g, int x, int y) {

        for(int i=0;i<aboutLines.length;i++){

            g.drawString(aboutLines[i], x, y + i * GameUtil.fontHeight, 0);
        }

    }
    
    public void drawExitConfirm(TranslatedCanvas g) {
       
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        
        g.setColor(0xffffff);
        // The prompt is centred by subtracting half its measured width from the middle of the
        // screen; the two choices sit in the bottom corners.
        g.drawString("是否退出游戏", GameData.screenWidth / 2 - (GameUtil.textWidth("是否退出游戏") / 2), GameData.screenHeight / 2 - 20, Graphics.LEFT | Graphics.TOP);
        g.drawString("否", 0, GameData.screenHeight - GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
        g.drawString("是", GameData.screenWidth - GameUtil.asciiCharWidth - 10, GameData.screenHeight - GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
    }
    
    public void drawMoreGames(TranslatedCanvas g) {
        
        g.setColor(0xffffff);
        
        g.drawString("更多精彩游戏", GameData.screenWidth / 2 - (GameUtil.textWidth("是否退出游戏") / 2), GameData.halfWidth - 30, Graphics.LEFT | Graphics.TOP);
        g.drawString("尽在游戏频道", GameData.screenWidth / 2 - (GameUtil.textWidth("是否退出游戏") / 2), GameData.halfWidth, Graphics.LEFT | Graphics.TOP);
        g.drawString("wap.SAMPLE.EXAMPLE", GameData.screenWidth / 2 - (GameUtil.textWidth("wap.SAMPLE.EXAMPLE") / 2), GameData.halfWidth + 30, Graphics.LEFT | Graphics.TOP);
        g.drawString("确定", 0, GameData.screenHeight - GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
        g.drawString("退出", GameData.screenWidth - (GameUtil.asciiCharWidth*3) - 15, GameData.screenHeight - GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
    }
    
    private void drawSoundPrompt(TranslatedCanvas g) {
        
        // menuSprite is static and shared, so its position and frame are reset before drawing.
        MainMenuScreen.menuSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
        MainMenuScreen.menuSprite.setFrame(0);
        MainMenuScreen.menuSprite.draw(g);
    }
    public void drawActivateNetwork(TranslatedCanvas g) {

        g.setColor(0xffffff);
        g.drawString("是否退出游戏",  GameData.screenWidth / 2 - (50), GameData.halfWidth - 30, Graphics.LEFT | Graphics.TOP);
        g.drawString("并激活联网", GameData.screenWidth / 2 - (45), GameData.halfWidth, Graphics.LEFT | Graphics.TOP);

        g.drawString("确定", 0, GameData.screenHeight - GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
        g.drawString("返回", GameData.screenWidth - (GameUtil.asciiCharWidth*3) - 10, GameData.screenHeight - GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
        
  }
}
