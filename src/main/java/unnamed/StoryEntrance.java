/*
 * A map trigger area that sends the player to targetMap at tile (entryX, entryY) by opening a new
 * Game screen. On stage 69, trigger first asks a yes/no question, and onSignal acts on the answer.
 * A refused or locked entry turns the player according to which quadrant around the area's center
 * they stand in.
 */
package unnamed;

/**
 * 剧情入口
 * 进入后开始游戏剧情主界面
 */
public final class StoryEntrance extends Widget implements Triggerable {
    public int stageId;

    public final Rect area = new Rect();

    public byte entryX;

    public byte entryY;

    public short targetMap;

    public boolean unlocked = true;

    public final Rect getBounds() {
        return area;
    }

    public final void trigger() {
        // Only stage 69 asks for confirmation; elsewhere the warp happens immediately and unlocked
        // is not checked.
        if (GameData.stage == 69) {
            DialogBox dialog = new DialogBox(this, "是否进入", new String[] { "是", "否" });
            dialog.open(Input.gameManager.currentScreen, false);
        } else {
            GameManager.player.refreshState();
            GameData.stage = targetMap;
            GameManager.player.setTilePos(entryX, entryY);
            Input.gameManager.pushScreenOpt(new Game(), true);
        }
    }

    public final void onSignal(byte type, int value) {
        // value is the chosen option index: 0 is "是" and 1 is "否".
        switch (value) {
            case 0:
                if (unlocked) {
                    GameManager.player.refreshState();
                    GameData.stage = targetMap;
                    GameManager.player.setTilePos(entryX, entryY);
                    Input.gameManager.pushScreenOpt(new Game(), true);
                } else {
                    GameManager.showMessage(Input.gameManager.currentScreen, "剧情尚未开通，无法进入");
                    turnPlayerBack();
                }
                break;
            case 1:
                turnPlayerBack();
                break;
        }
    }

    // 获取相对区域中心的方位（位掩码：1=左, 2=右, 4=上, 8=下）
    public final int getRegion(int targetX, int targetY) {
        int region = 0;
        // Integer midpoint: x 10 and width 20 give midX 20. A point exactly on the center counts
        // as left and up.
        int midX = area.x + area.width / 2;
        int midY = area.y + area.height / 2;

        if (targetX <= midX) {
            region = 1;
        } else {
            region = 2;
        }

        if (targetY <= midY) {
            region |= 4;
        } else {
            region |= 8;
        }
        return region;
    }

    // 根据玩家相对区域中心的方位设置玩家方向
    public final void turnPlayerBack() {
        // region always holds 4 or 8, and the vertical checks run last, so the player's final
        // state is always 1 or 0.
        int region = getRegion(GameManager.player.getX(), GameManager.player.getY());
        if ((region & 1) != 0) {
            GameManager.player.setState((byte) 2);
        }
        if ((region & 2) != 0) {
            GameManager.player.setState((byte) 3);
        }
        if ((region & 4) != 0) {
            GameManager.player.setState((byte) 1);
        }
        if ((region & 8) != 0) {
            GameManager.player.setState((byte) 0);
        }
    }

    public final void onTick() {
    }

    public final void drawTo(TranslatedCanvas canvas) {
    }
}
