/*
 * In-game options dialog that pauses the game while open by clearing Game.active, and restores it
 * when the player backs out. In state 0 the keys move a cursor over five entries and confirm one
 * through activateItem. Confirming either opens the save, load or help screen, switches to state 1
 * for the sound toggle, or asks through a DialogBox whether to return to the main menu. The
 * DialogBox answer comes back through onSignal; confirming closes both this dialog and
 * parentScreen, then restarts through the manager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Dialog {

    private AnimatedSprite background = new AnimatedSprite();
    private AnimatedSprite cursor     = new AnimatedSprite();

    private int     cursorX    = 56;
    private int     cursorBaseY= 118;
    /**
     * Cursor y is cursorBaseY plus selectedItem times itemSpacing, so the five rows span y 118 to
     * 222.
     */
    private int     itemSpacing= 26;

    private int     selectedItem      = 0;
    private int     itemCount   = 5;
    private int     state       = 0;

    private Dialog parentScreen;

    public OptionsScreen(Dialog parentScreen) {
        super();

        Game.active = false;
        this.parentScreen = parentScreen;

        initialize();
    }

    public void initialize() {
        layoutItems();
    }

    public void layoutItems() {
        background.setSprite(uiSprite);
        background.setPosition(GameData.halfWidth, GameData.halfHeight);

        background.setFrame(33);

        cursor.setSprite(runUiSprite);
        cursor.setFrame(5);

        cursor.setPosition(cursorX, cursorBaseY);

    }

    public void updateCursor() {
        // Only y changes; e.g. item 3 puts the cursor at 118 + 3*26 = 196.
        cursor.y = cursorBaseY + selectedItem * itemSpacing;
    }

    public void onTick() {

        switch(state) {
            case 0 :
                // Backing out resumes the game and shows the parent again.
                if(Input.isPressed(8192)) {
                    Game.active = true;
                    close();

                    if(parentScreen != null) {
                        parentScreen.visible = true;
                    }

                    break;
                } else if(Input.isPressed(1280)) {
                    selectedItem = GameUtil.stepIndex(selectedItem, itemCount,0);
                    updateCursor();
                    break;
                } else if(Input.isPressed(2560)) {
                    selectedItem = GameUtil.stepIndex(selectedItem, itemCount,1);
                    updateCursor();
                    break;
                } else if(Input.isPressed(20480)) {
                    activateItem();
                    break;
                }
                break;
            // State 1 hands all input to the sound toggle until its back key returns to state 0.
            case 1 :
                handleSoundToggle();
                break;
        }
    }

public void activateItem() {

          switch(selectedItem){

              case 0:    //保存存档

                  SaveSlotDialog dialog = new SaveSlotDialog(false);
                  dialog.open(this);
                  break;

              case 1:    //读取存档

                  dialog = new SaveSlotDialog(true);
                  dialog.open(this);
                  break;

              case 2:    //声音开关

                  state=1;
                  break;

              case 3:  // 游戏帮助

                  new HelpScreen().open(this);
                  break;

              case 4:   //返回主菜单

                  new DialogBox(this, "你确定返回主菜单吗?", new String[] { "是", "否" }).open(this, false);

                  break;

              default:
                  break;
          }

    }

    public void drawTo(TranslatedCanvas g) {
        switch(state) {
            case 0 :
                background.draw(g);
                cursor.draw(g);
                break;
            case 1 :
                drawSoundToggle(g);
                break;
        }
    }

    public void handleSoundToggle() {

        // Each press flips soundEnabled and stops or restarts the menu music so playback matches
        // the flag.
        if(Input.isPressed(24320)) {
            Input.soundEnabled = !Input.soundEnabled;

            if(!Input.soundEnabled) {
                Input.stopMusic();
            } else {
                Input.playMusic(GameUtil.resourcePath((byte) 0, "menu", (byte) 3));
            }
        } else if(Input.isPressed(8192)) {
            state = 0;
        }

    }
    
    public void drawSoundToggle(TranslatedCanvas g) {

        // uiSprite is shared, so its frame and position are set on every draw.
        uiSprite.setFrame(47);

        uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight + 2);

        uiSprite.draw(g);
        
        g.setColor(0xFFFFFF);
        g.drawString("声音：" + (Input.soundEnabled ? "开" : "关"), Dialog.uiSprite.getX(0) + Dialog.uiSprite.getWidth(0)/2, Dialog.uiSprite.getY(0)+Dialog.uiSprite.getHeight(0)/2 + 2, Graphics.HCENTER|Graphics.VCENTER);
    }

    public void onSignal(byte code, int param) {

        // Code 6 is the DialogBox answer: param 0 confirms the return to the main menu, and param
        // 1 just goes back to the option list.
        if (code == 6) {
            
            switch(param) {

                case 0:   //返回主菜单

                    // Both screens are closed before manager.restart runs.
                    parentScreen.close();
                    close();
                    manager.restart();

                    break;
                    
                case 1:
                    state = 0;
                    
            }
        } else {
            // Any other signal code closes this dialog.
            close();

            if(parent != null) {

                parentScreen.close();
            }
        }
            
    }
}
