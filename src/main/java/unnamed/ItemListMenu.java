/*
 * Modal dialog that either lists strings for the player to choose one from, or, in mode -3, picks
 * a quantity for an item and shows its price. onTick moves selectedIndex on key input; confirming
 * closes the dialog and hands mode and selectedIndex to listener.onSignal, while the cancel key
 * closes it with no signal. drawTo draws the list or the quantity panel depending on mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ItemListMenu
extends Dialog {
    private String[] items;
    public Widget listener;
    public int selectedIndex;
    public int itemCount;
    public int itemHeight;
    public int totalHeight;
    public int itemWidth;
    private int originX;
    private int originY;
    private int rowGap;
    private Image itemBackground = GameUtil.loadImage("/res/ui/itempanel.png");
    public byte mode;
    private ItemInfo detailSource;
    private int step;
    private Image smallIcon = GameUtil.loadImage("/res/ui/small.png");

    public ItemListMenu(Widget listener, String[] items, int x, int y, byte mode) {
        this.listener = listener;
        this.items = items;
        this.itemCount = items.length;
        // The panel image holds two rows, normal and selected, so one row is half its height.
        this.itemHeight = this.itemBackground.getHeight() / 2;
        this.totalHeight = this.itemCount * this.itemHeight;
        this.itemWidth = this.itemBackground.getWidth();
        this.originX = x;
        this.originY = y;
        this.mode = mode;
    }

    /**
     * Quantity constructor, meant for mode -3: selection starts at 1 and step is one tenth of
     * buyPrice, so 250 gives 25 per unit.
     */
    public ItemListMenu(Widget listener, ItemInfo gemstone, byte mode) {
        this.selectedIndex = 1;
        this.listener = listener;
        this.mode = mode;
        this.detailSource = gemstone;
        this.step = gemstone.buyPrice / 10;
    }

    public void onTick() {
        // Cancel closes without calling the listener, so the listener only hears of confirmed
        // choices.
        if (Input.isPressed(8192)) {
            this.close();
            return;
        }
        if (this.mode == -3) {
            if (Input.isPressed(1280)) {
                if (this.selectedIndex > 1) {
                    --this.selectedIndex;
                }
            } else if (Input.isPressed(2560)) {
                // Quantity is kept between 1 and the item's charges; it does not wrap.
                if (this.selectedIndex < this.detailSource.charges) {
                    ++this.selectedIndex;
                }
            } else if (Input.isPressed(20480)) {
                this.close();
                this.listener.onSignal(this.mode, this.selectedIndex);
            }
        } else if (Input.isPressed(1280)) {
            this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.itemCount, 0);
        } else if (Input.isPressed(2560)) {
            this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.itemCount, 1);
        } else if (Input.isPressed(20480)) {
            // close runs before onSignal, so the listener may open a new dialog without this one
            // still open.
            this.close();
            this.listener.onSignal(this.mode, this.selectedIndex);
        }
    }

    public final void drawTo(TranslatedCanvas g) {
        if (this.mode == -3) {
            this.drawDetail(g);
            return;
        }
        // The frame reaches 5 pixels past the list on every side.
        PanelDraw.drawFrame(g, this.originX - 5, this.originY - 5, this.itemWidth + 10, this.totalHeight + 10, true);
        int i = 0;
        while (i < this.items.length) {
            int frame = i == this.selectedIndex ? 1 : 0;
            // Row i sits at i*(itemHeight+rowGap); frame 1 marks the selected row.
            g.drawImageRegionAligned(this.itemBackground, this.originX, this.originY + i * (this.itemHeight + this.rowGap), this.itemWidth, this.itemHeight, 0, frame, 0);
            g.setColor(16380546);
            g.drawString(this.items[i], this.originX + 1 + this.itemWidth / 2, this.originY + 2 + this.itemHeight / 2 + i * (this.itemHeight + this.rowGap), 3);
            ++i;
        }
    }

    public final void drawDetail(TranslatedCanvas g) {
        // Frame 49 of the shared sprite is centred on screen; its parts 0, 1 and 2 place the name,
        // quantity and total.
        this.uiSprite.setFrame(49);
        this.uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
        this.uiSprite.draw(g);
        g.setColor(0xFFFFFF);
        g.drawString(this.detailSource.name, this.uiSprite.getX(0) + this.uiSprite.getWidth(0) / 2 - GameUtil.defaultFont.stringWidth(this.detailSource.name) / 2, this.uiSprite.getY(0) + this.uiSprite.getHeight(0) / 2 - GameUtil.defaultFont.getHeight() / 2, 0);
        PanelDraw.drawNumber(g, GameData.loadImageAlt("shuzi4"), this.selectedIndex, this.uiSprite.getX(1) + this.uiSprite.getWidth(1) / 2 - 5, this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2 - GameData.loadImageAlt("shuzi4").getHeight() / 2, 0, 0);
        g.drawImage(this.smallIcon, this.uiSprite.getX(1) - 10, this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2, 3);
        g.drawImageRegion(this.smallIcon, 0, 0, this.smallIcon.getWidth(), this.smallIcon.getHeight(), 3, this.uiSprite.getX(1) + this.uiSprite.getWidth(1) + 10, this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2, 3);
        // Total shown is selectedIndex*step, so 4 units at step 25 show 100.
        PanelDraw.drawNumber(g, GameData.loadImageAlt("shuzi4"), this.selectedIndex * this.step, this.uiSprite.getX(2) + this.uiSprite.getWidth(2) / 2 - 5, this.uiSprite.getY(2) + this.uiSprite.getHeight(2) / 2 - GameData.loadImageAlt("shuzi4").getHeight() / 2, 0, 0);
    }
}
