/*
 * Shows one barrier at a time from the Barrier list, lets the player cycle through them, upgrade
 * the selected one for gold or make it the active one, and draws its level stars, icon and a
 * scrolling description. The constructor clears Game.active and builds the layout through refresh.
 * onTick handles input each frame. onSignal reacts to signal and value codes, either opening a
 * confirmation box or applying an upgrade or an activation. The static label bounds, the unlocked
 * flag and activeIndex are shared by every instance, so the active barrier and the measured layout
 * persist after the screen closes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class BarrierScreen extends Dialog {
    /**
     * Screen bounds of the description label, measured from part 0 of the layout frame and then
     * reused by every instance; all four being zero means they have not been measured yet.
     */
    public static int labelX;
    public static int labelY;
    public static int labelWidth;
    public static int labelHeight;
    /**
     * Description text per barrier type (row) and upgrade level (column 0 to 2); drawDescription
     * reads row type, column level minus one, so the level must be 1 to 3 and the type 0 to 5.
     */
    public static String[][] upgradeDescriptions = new String[][]{{"\u514d\u75ab\u5c01\u9b54\uff0c\u6bcf\u56de\u5408\u751f\u547d\u56de\u590d3%", "\u514d\u75ab\u5c01\u9b54\uff0c\u6bcf\u56de\u5408\u751f\u547d\u56de\u590d6%", "\u514d\u75ab\u5c01\u9b54\uff0c\u6bcf\u56de\u5408\u751f\u547d\u56de\u590d10%"}, {"\u514d\u75ab\u6df7\u4e71\uff0c\u62b5\u6297+2", "\u514d\u75ab\u6df7\u4e71\uff0c\u62b5\u6297+4", "\u514d\u75ab\u6df7\u4e71\uff0c\u62b5\u6297+6"}, {"\u514d\u75ab\u51bb\u7ed3\uff0c\u667a\u529b+10", "\u514d\u75ab\u51bb\u7ed3\uff0c\u667a\u529b+20", "\u514d\u75ab\u51bb\u7ed3\uff0c\u667a\u529b+30"}, {"\u514d\u75ab\u6655\u7729\uff0c\u529b\u91cf+10", "\u514d\u75ab\u6655\u7729\uff0c\u529b\u91cf+20", "\u514d\u75ab\u6655\u7729\uff0c\u529b\u91cf+30"}, {"\u514d\u75ab\u7834\u7532\uff0c\u4f53\u8d28+10", "\u514d\u75ab\u7834\u7532\uff0c\u4f53\u8d28+20", "\u514d\u75ab\u7834\u7532\uff0c\u4f53\u8d28+30"}, {"\u514d\u75ab\u675f\u7f1a\uff0c\u654f\u6377+10", "\u514d\u75ab\u675f\u7f1a\uff0c\u654f\u6377+20", "\u514d\u75ab\u675f\u7f1a\uff0c\u654f\u6377+30"}};
    public AnimatedSprite listLayout;
    /**
     * First UI frame of the list; the frame shown is baseFrame plus selectedIndex, so index 2
     * shows frame 40.
     */
    private int baseFrame;
    private int selectedIndex;
    private ActionAnimator itemIcon;
    private ActionAnimator actionButton;
    private int iconX;
    private int iconY;
    /**
     * Gate shared by all instances: while false, onTick ignores navigation and menus, and drawTo
     * skips the description.
     */
    public static boolean unlocked;
    private Dialog parentScene;
    private Image useIcon;
    /**
     * Index of the barrier last activated through the use option; it is -1 before any activation,
     * so no row gets the use icon.
     */
    public static int activeIndex = -1;
    private Image levelImage;
    /**
     * Horizontal scroll offset of the description in pixels; drawDescription advances it each
     * frame and loadItemData resets it.
     */
    private int textScroll;

    public BarrierScreen(Dialog parent) {
        this.listLayout = new AnimatedSprite();
        this.baseFrame = 38;
        this.actionButton = GameManager.modeConfig.getSprite(1);
        this.useIcon = GameUtil.loadImage("/res/ui/use.png");
        this.levelImage = GameData.loadImageAlt("leveldic");
        // Game.active stays false while the screen is open; onTick sets it back to true on close.
        Game.active = false;
        this.parentScene = parent;
        this.refresh();
    }

    public final void refresh() {
        this.layoutItems();
        this.loadItemData();
    }

    public final void layoutItems() {
        this.listLayout.setSprite(Dialog.uiSprite);
        this.listLayout.setPosition(GameData.halfWidth, GameData.halfHeight);
        this.listLayout.setFrame(this.baseFrame + this.selectedIndex);
        // The label rectangle is only measured the first time any instance lays out, because the
        // static fields stay non-zero afterwards.
        if (labelX == 0 && labelY == 0 && labelWidth == 0 && labelHeight == 0) {
            labelX = this.listLayout.getX(0);
            labelY = this.listLayout.getY(0);
            labelWidth = this.listLayout.getWidth(0);
            labelHeight = this.listLayout.getHeight(0);
        }
        // The icon anchor sits 3 pixels right of the centre of the layout frame's part 0; drawTo
        // offsets the item icon and the action button from it.
        this.iconX = this.listLayout.getCenterX(0) + 3;
        this.iconY = this.listLayout.getCenterY(0);
    }

    public final void loadItemData() {
        // Switching barrier rereads its icon and resets the scroll, so the new description
        // restarts from the middle of the label.
        this.listLayout.setFrame(this.baseFrame + this.selectedIndex);
        this.itemIcon = Barrier.getByIndex(this.selectedIndex).icon;
        this.textScroll = 0;
    }

    public void onTick() {
        // This key is checked first, so the screen can be left even while barriers are locked;
        // closing restores Game.active and shows the parent dialog again when there is one.
        if (Input.isPressed(8192)) {
            Game.active = true;
            this.close();
            if (this.parentScene != null) {
                this.parentScene.visible = true;
            }
            return;
        }
        if (!unlocked) {
            // Any key in the 0xFFFFFF mask only brings up the locked message, and the return keeps
            // the navigation keys from acting.
            if (Input.isPressed(0xFFFFFF)) {
                GameManager.showMessage(this, "\u5f53\u524d\u7ed3\u754c\u672a\u6fc0\u6d3b!");
            }
            return;
        }
        if (Input.isPressed(1280)) {
            // Direction 0 steps back and wraps from the first barrier to the last.
            this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, Barrier.count(), 0);
            this.loadItemData();
            return;
        }
        if (Input.isPressed(2560)) {
            // Direction 1 steps forward and wraps from the last barrier to the first via modulo.
            this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, Barrier.count(), 1);
            this.loadItemData();
            return;
        }
        if (Input.isPressed(20480)) {
            // The pop-up menu's vertical position follows the selected row, at 17 pixels per row
            // starting from y 102.
            new ItemListMenu(this, new String[]{"\u5347\u7ea7", "\u4f7f\u7528"}, 93, 102 + this.selectedIndex * 17, (byte)1).open(this);
        }
    }

    public final void onSignal(byte signal, int value) {
        switch (signal) {
            case 6: {
                switch (value) {
                    case 0: {
                        // The upgrade cost is the current upgradeLevel times 500, so level 2 costs
                        // 1000 gold; when gold falls short the purchase is refused and nothing is
                        // deducted.
                        if (GameData.gold < Barrier.getByIndex(this.selectedIndex).upgradeLevel * 500) {
                            GameManager.showMessage(this, "\u91d1\u5e01\u4e0d\u8db3");
                            return;
                        }
                        GameData.gold -= Barrier.getByIndex(this.selectedIndex).upgradeLevel * 500;
                        if (GameData.gold < 0) {
                            GameData.gold = 0;
                        }
                        Barrier.getByIndex(this.selectedIndex).levelUp();
                        return;
                    }
                }
                return;
            }
            case 1: {
                switch (value) {
                    case 0: {
                        // Level 3 is the cap; below it, a yes/no box states the same cost that the
                        // signal 6 branch later deducts.
                        if (Barrier.getByIndex(this.selectedIndex).upgradeLevel >= 3) {
                            GameManager.showMessage(this, "\u4e0d\u80fd\u518d\u8fdb\u884c\u5347\u7ea7\u4e86");
                            return;
                        }
                        new DialogBox(this, "\u662f\u5426\u5347\u7ea7?\u9700\u8981" + 500 * Barrier.getByIndex(this.selectedIndex).upgradeLevel + "\u91d1\u5e01!", new String[]{"\u662f", "\u5426"}).open(this, false);
                        break;
                    }
                    case 1: {
                        // Activation records the selected index as activeIndex, so drawSelection
                        // marks this row with the use icon.
                        Barrier.getByIndex(this.selectedIndex).activate();
                        GameManager.showMessage(this, "\u4f7f\u7528\u6210\u529f");
                        BarrierScreen.activeIndex = this.selectedIndex;
                    }
                }
            }
        }
    }

    public final void drawSelection(TranslatedCanvas cv, int x, int y) {
        if (this.selectedIndex == BarrierScreen.activeIndex) {
            cv.drawImage(this.useIcon, x, y, 3);
        }
    }

    public final void drawTo(TranslatedCanvas cv) {
        this.listLayout.draw(cv);
        // level is zero-based: upgradeLevel 2 draws two stars, uses font frame 35 and reads
        // description column 1.
        int level = Barrier.getByIndex(this.selectedIndex).upgradeLevel - 1;
        this.drawLevelStars(cv, level + 1);
        this.fontSprite.setFrame(34 + level);
        this.fontSprite.setPosition(156, 115);
        this.fontSprite.draw(cv);
        this.drawSelection(cv, 118, 141);
        if (unlocked) {
            this.drawDescription(cv, Barrier.getByIndex(this.selectedIndex).type, level + 1);
        }
        this.itemIcon.setPosition(this.iconX + 2, this.iconY - 2);
        this.actionButton.setPosition(this.iconX - 10, this.iconY);
        this.itemIcon.draw(cv);
        this.actionButton.draw(cv);
        // Leaves the clip covering the whole screen for any drawing that follows.
        cv.setClipRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public final void drawLevelStars(TranslatedCanvas cv, int level) {
        // Stars start at (104, 114) and are spaced one pixel wider than the star image.
        int x = 104;
        int y = 114;
        int offset = this.levelImage.getWidth() + 1;
        for (int i = 0; i < level; ++i) {
            cv.drawImage(this.levelImage, x + i * offset, y, 3);
        }
    }

    public final void drawDescription(TranslatedCanvas cv, int type, int level) {
        String desc = upgradeDescriptions[type][level - 1];
        // Saves the current clip so it can be restored after clipping to the label rectangle.
        int originX = cv.getClipX();
        int originY = cv.getClipY();
        int cw = cv.getClipWidth();
        int ch = cv.getClipHeight();
        cv.setClipRect(labelX, labelY, labelWidth, labelHeight);
        cv.setColor(0xFFFFFF);
        // The text starts at labelX + labelWidth/2 - textScroll, so a textScroll of 0 places it at
        // the middle of the label.
        cv.drawString(desc, labelX - this.textScroll + labelWidth / 2, BarrierScreen.labelY + labelHeight / 2 - GameUtil.defaultFont.getHeight() / 2 + 1, 0);
        // text wider than the label scrolls and wraps around
        if (GameUtil.defaultFont.stringWidth(desc) < labelWidth) {
            // Short text is pinned in place: a textScroll of labelWidth/2 puts its left edge
            // exactly at labelX.
            this.textScroll = labelWidth / 2;
        } else {
            // Example with labelWidth 100 and text 150 wide: x starts at labelX+50 and moves left
            // one pixel per frame. Once textScroll reaches 200, the right end meets labelX, so
            // textScroll becomes -50 and the text re-enters at labelX+100, the label's right edge.
            ++this.textScroll;
            if (labelX - this.textScroll + labelWidth / 2 + GameUtil.defaultFont.stringWidth(desc) <= labelX) {
                this.textScroll = -labelWidth / 2;
            }
        }
        // Restoring the saved clip stops the label clip from cutting off later drawing.
        cv.setClipRect(originX, originY, cw, ch);
    }
}
