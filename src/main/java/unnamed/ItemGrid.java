/*
 * Shows an ItemList as a scrollable grid inside frame 48 of the shared UI sprite, with an info
 * area for the selected item. Sub-rectangle 0 of the frame gives the grid's area and sub-rectangle
 * 1 gives the info area. setList sizes the grid, the inherited drawing paints each cell through
 * drawItem, and activate passes a usable item and its index to the SpellMenu listener.
 */
package unnamed;

public final class ItemGrid extends BasePanel {

    private AnimatedSprite frame;
    private SpellMenu listener;
    private ItemList list;
    private int startY;
    private int startX;
    private int gridWidth; // 网格宽度
    private int gridHeight; // 网格高度
    private int iconX;
    private int iconY;
    private int iconWidth;	// icon图宽度
    private int iconHeight; // icon图高度

    public ItemGrid(SpellMenu listener, int rows, int columns) {
        frame = new AnimatedSprite();
        this.visibleRows = rows;
        this.columns = columns;
        setPadding(3);
        setSpacing(1);
        layoutSlots();
        // This relies on layoutSlots having filled startX, startY and the grid size. The bounds
        // reach 3 pixels left of startX and are 10 pixels wider than the grid.
        setBounds(startX - 3, startY, gridWidth + 10, gridHeight);
        this.listener = listener;
    }

    /**
     * 布局网格
     */
    public final void layoutSlots() {
        frame.setSprite(Dialog.uiSprite);
        frame.setFrame(48);
        // The frame is centred on the screen centre, so every sub-rectangle position depends on
        // the screen size.
        frame.setPosition(GameData.halfWidth, GameData.halfHeight);
        // 背包总图
        startX = frame.getX(0) + 6;
        startY = frame.getY(0);
        gridWidth = frame.getWidth(0);
        gridHeight = frame.getHeight(0);
        // 背包icon
        iconX = frame.getX(1);
        iconY = frame.getY(1);
        iconWidth = frame.getWidth(1);
        iconHeight = frame.getHeight(1);
    }

    public final void setList(ItemList list) {
        this.list = list;
        this.cellCount = list.size;
        // 按列数计算所需行数，超出visibleRows的部分记为maxScroll
        int rowCount;
        // Rows round up. For example, 10 items in 4 columns with 2 visible rows give rowCount 3
        // and maxScroll 1, so cellCount becomes 4*2+1*4=12.
        if ((rowCount = cellCount % columns == 0 ? cellCount / columns : cellCount / columns + 1) > visibleRows) {
            maxScroll = rowCount - visibleRows;
        } else {
            maxScroll = 0;
        }
        // 总格数包含溢出的行
        cellCount = visibleRows * columns + maxScroll * columns;
    }

    public final void drawTo(TranslatedCanvas gfx) {
        frame.draw(gfx);
        super.drawTo(gfx);
    }

    /**
     * 绘制网格物品图标
     */
    public final void drawItem(TranslatedCanvas gfx, int index, int x, int y) {
		// Every cell draws the empty notch. Cells past list.size, which exist because cellCount is
		// padded to whole rows, stay empty.
		gfx.drawImage(GameData.loadImage("notch0"), x, y, 0);
		if (index < list.size) {
			Item item = (Item) list.get(index);
			item.drawItem(gfx, x, y, Slot.slotSize);
		}
    }

    /**
     * 绘制网格物品信息
     *
     * @param gfx  Graphics对象
     * @param x
     * @param y
     */
    public final void draw(TranslatedCanvas gfx, int x, int y) {
        super.draw(gfx, x, y);
        Item item;
        if ((item = getItemAt()) != null) {
            // Skills draw a compact view in the info area; other items draw their full info there.
            if (item instanceof Skill) {
                ((Skill) item).drawCompact(gfx, iconX, iconY, iconWidth, iconHeight);
            } else {
                item.drawInfo(gfx, iconX, iconY, iconWidth, iconHeight);
            }
        }
    }

    /**
     * 选择当前网格中的物品
     *
     * @return 物品
     */
    private Item getItemAt() {
        int index;
        // Padding cells past the end of the list give null.
        if ((index = getSelectedIndex()) < list.size) {
            return (Item)list.get(index);
        }

        return null;
    }

    /**
     * 光标移动后: 物品说明从头显示
     */
    public final void updateCursorItem() {
        Item item;
        if ((item = getItemAt()) != null) {
            item.resetScroll();
        }
    }

    /**
     * 物品对宿主可用时确认选中的物品
     */
    public final void activate() {
        Item item;
        // Only a non-empty cell whose item reports ready for listener.host is confirmed.
        if ((item = getItemAt()) != null && item.isReady(listener.host)) {
            listener.confirmSpell(item, getSelectedIndex());
        }
    }
}
