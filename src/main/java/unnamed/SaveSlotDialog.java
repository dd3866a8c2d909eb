/*
 * A two-slot save and load dialog. The slot labels are read once from the manager into a static
 * array shared by all instances. In load mode, confirming a slot not labelled "无存档" closes the
 * dialog, signals the parent and pushes a Game for that slot. In save mode, the slot label becomes
 * the current date and time, and the labels and the game are saved to slot selected+1.
 */
package unnamed;

public final class SaveSlotDialog extends Dialog {

    /**
     * Loaded only on first construction, so later dialogs reuse the labels changed in save mode.
     */
    private static String[] saveNames;
    private int selected; // 当前选中的栏目
    private boolean loadMode;

    public SaveSlotDialog(boolean loadMode) {
        this.loadMode = loadMode;
        if (saveNames == null) {
            saveNames = manager.loadNames();
        }
    }

    public final void onTick() {
        // 返回菜单
        super.onTick();
        // 移动光标, 共2个存档栏
        // 向上移
        if (Input.isPressed(1280)) {
            // The last argument gives the direction: 0 moves up and 1 moves down within the two
            // slots.
            selected = GameUtil.stepIndex(selected, 2, 0);
            return;
        }
        // 向下移
        else if (Input.isPressed(2560)) {
            selected = GameUtil.stepIndex(selected, 2, 1);
            return;
        }

        // 确认
        if (Input.isPressed(20480)) {
            if (loadMode) {
                if (!saveNames[selected].equals("无存档")) {
                    close();
                    // 通知父级控件
                    parent.onSignal((byte) 0, 0);
                    // 载入选中的存档
                    manager.pushScreenOpt(new Game(selected + 1), true);
                }
            } else {
                // 覆盖按原存档位置覆盖而非另起
                saveNames[selected] = GameUtil.currentDateTime();
                manager.saveNames(saveNames);
                manager.saveGame(selected + 1);
                GameManager.showMessage(this, "已存档!");
            }
        }
    }

    public final void drawTo(TranslatedCanvas gfx) {
        uiSprite.setFrame(46);
        uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
        uiSprite.draw(gfx);
        // 光标
        runUiSprite.y = uiSprite.getY(selected) + (uiSprite.getHeight(selected) / 2);
        runUiSprite.setFrame(5);
        runUiSprite.x = uiSprite.getX(selected) - 10;
        runUiSprite.draw(gfx);
        runUiSprite.setFrame(4);
        runUiSprite.x = uiSprite.getX(selected) + uiSprite.getWidth(selected) + 10;
        runUiSprite.draw(gfx);

        // Draw save names
        for (int i = 0; i < saveNames.length; i++) {
            gfx.setColor(0xFFFFFF);
            // Each label is placed at the centre of its slot's sub-rectangle, one pixel lower.
            gfx.drawString(saveNames[i], uiSprite.getX(i) + (uiSprite.getWidth(i) / 2), uiSprite.getY(i) + (uiSprite.getHeight(i) / 2) + 1, 3);
        }
    }

    public final void close() {
        super.close();
        // parent must be non-null. Game.refresh is set after the parent is enabled.
        parent.enabled = true;
        Game.refresh = true;
    }

    public final void open(Widget widget) {
        super.open(widget);
        widget.enabled = false;
    }
}
