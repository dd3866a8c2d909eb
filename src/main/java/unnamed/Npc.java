/*
 * An NPC the player can talk to: it keeps a list of ActionItems, filled when read from npc.bin
 * through addChild, or by quest steps through register and unregister. readAction decodes one
 * action and returns an ActionItem whose onAction shows a script dialog, opens a shop or opens the
 * job upgrade screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 可对话的NPC (npc.bin 类型 1/2)
 * 对话时打开 TalkMenu, 列出它的动作(对话、商店、转职、任务)
 */
public final class Npc extends Unit {
    public RichText label; // 对话框上方的话
    /**
     * Other objects add and remove themselves here while the game runs, so the list can change
     * between talks.
     */
    public final Vector entries = new Vector(); // ActionItem

    public final Vector getItems() {
        return this.entries;
    }

    public final void register(ActionItem item) {
        this.entries.addElement(item);
    }

    // npc.bin 里读入的动作 (Unit.read)
    public final void addChild(ActionItem item) {
        this.register(item);
    }

    public final void unregister(ActionItem item) {
        this.entries.removeElement(item);
    }

    // 头像 /res/nopage/h<slot>.png
    public final Image getIcon() {
        // The file name is "h" plus slot, so slot 5 loads "h5".
        return GameData.loadImage("h" + this.slot);
    }

    /**
     * 读一个动作: byte 类型 (0 剧情脚本, 1 商店, 2 转职), UTF 文字, short 参数 (脚本id / 商店类型)
     */
    public static final ActionItem readAction(DataInputStream in, Npc parent) throws IOException {
        // Fields are read in the order kind, text, param; the stream must sit at the start of an
        // action.
        final byte kind = in.readByte();
        String text = in.readUTF();
        final short param = in.readShort();
        // kind and param are captured by the anonymous item; a kind outside 0 to 2 makes the
        // action do nothing.
        return new ActionItem(text) {
            public final void onAction(Object data) {
                switch (kind) {
                    case 0:
                        Input.gameManager.showDialog(param);
                        break;
                    case 1:
                        // param is passed as the shop type, and the screen opens on top of the
                        // current top screen.
                        new ShopScreen(param, false).open(Input.gameManager.topScreen());
                        break;
                    case 2:
                        new JobUpgradeScreen(GameData.halfWidth + 10, GameData.halfHeight - 40).open(Input.gameManager.topScreen());
                        break;
                }
            }
        };
    }
}
