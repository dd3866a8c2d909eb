/*
 * Acts as the base for entries shown in inventory-style slots: it holds identity fields and shared
 * number and icon images, and it draws a slot's icon and amount. Subclasses supply the cost,
 * amount, readiness, height and detail drawing. The static images load through GameData when the
 * class initialises, so GameData's resources must be reachable before any Item is touched.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class Item {
    public short id;
    public String name;
    public byte category;
    public short iconIndex;
    public RichText tooltip;
    public static final Image num3Image;
    public static final Image iconImage;
    public static final Image shuzi4Image;
    private static final Image num4Image;
    public int slotX;
    public int slotY;
    public boolean selected;
    public int textScroll;
    public int scrollY;

    /**
     * Returns -1 by default, meaning no group, unless a subclass overrides it.
     */
    public int getGroup() {
        return -1;
    }

    /**
     * Copies only the identity fields. The tooltip, slot position, selection and scroll state stay
     * with the target.
     */
    public final void copyTo(final Item item) {
        item.id = this.id;
        item.name = this.name;
        item.category = this.category;
        item.iconIndex = this.iconIndex;
    }

    /**
     * The amount is drawn only when the cost is positive and the amount is nonzero, and the slot
     * is then drawn highlighted. The number is centred using Slot.slotSize, not the size argument.
     */
    public void drawItem(final TranslatedCanvas translatedCanvas, final int x, final int y, final int size) {
        final byte cost = this.getCost();
        final byte amount = this.getAmount();
        this.drawSlot(translatedCanvas, x, y, size, cost > 0 && amount != 0);
        if (cost > 0 && amount != 0) {
            PanelDraw.drawNumber(translatedCanvas, Item.num4Image, amount, x + Slot.slotSize / 2, y + Slot.slotSize / 2, 3, 0);
        }
    }

    /**
     * iconIndex starts at 1, so index 1 draws frame 0 of the icon strip. A highlighted slot draws
     * the same icon and then an 18-by-18 translucent layer 2 pixels in from the corner.
     */
    public final void drawSlot(final TranslatedCanvas translatedCanvas, final int x, final int y, final int size, final boolean highlighted) {
        if (highlighted) {
            translatedCanvas.drawImageRegionAligned(Item.iconImage, x + size / 2, y + size / 2, 16, 16, 0, this.iconIndex - 1, 3);
            translatedCanvas.drawRGBAlpha(PanelDraw.pixelsB, GameData.halfWidth, x + 2, y + 2, 18, 18);
        }
        else {
            translatedCanvas.drawImageRegionAligned(Item.iconImage, x + size / 2, y + size / 2, 16, 16, 0, this.iconIndex - 1, 3);
        }
    }

    public abstract byte getCost();

    public abstract byte getAmount();

    public abstract boolean isReady(final Widget widget);

    public void resetScroll() {
    }

    public abstract int getHeight();

    public abstract int drawInfo(final TranslatedCanvas translatedCanvas, final int x, final int y, final int width, final int height);

    static {
        num3Image = GameData.loadImage("num3");
        iconImage = GameData.loadImage("icon");
        shuzi4Image = GameData.loadImageAlt("shuzi4");
        num4Image = GameData.loadImage("num4");
    }
}
