/*
 * Holds the item a tooltip shows and the box it is drawn in. The height follows the item's own
 * height whenever that is positive, while x, y and width stay as set.
 */
package unnamed;

public final class ItemTooltip
{
    public int x;
    public int y;
    public int height;
    private int width;

    /**
    *选中的物品
    */
    public Item target;

    public ItemTooltip(final Item target, final int x, final int y, final int width, final int height) {
        // setBounds runs after setTarget, so the given height wins over the item's until the next
        // updateHeight or draw.
        this.setTarget(target);
        this.setBounds(x, y, width, height);
    }

    public ItemTooltip() {
        this.setBounds(55, 117, 124, 102);
    }

    /**
    * 设置光标的物品
    * @param item 选中物品
    */
    public final void setTarget(final Item item) {
        this.target = item;
        if (item != null) {
            item.resetScroll();
            final int itemHeight = item.getHeight();
            // A height of 0 or less keeps the previous box height.
            if (itemHeight > 0) {
                this.height = itemHeight;
            }
        }
    }

    /**
    *设置浮窗的位置大小
    *@param x 横坐标
    *@param y 纵坐标
    *@param width 宽
    *@param height 高
    */
    public final void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
    *绘制浮窗,由 {@link InventoryPanel#draw} 调用
    *@param canvas 画布
    */
    public final void draw(final TranslatedCanvas canvas) {
        if (this.target == null) {
            return;
        }
        // Height is refreshed before the frame is drawn, so an item whose height changed is still
        // framed to fit.
        this.updateHeight();
        PanelDraw.drawFrame(canvas, this.x, this.y, this.width, this.height, true);
        this.target.drawInfo(canvas, this.x, this.y, this.width, this.height);
    }

    /**
    *更新浮窗的高
    */
    public final void updateHeight() {
        if (this.target != null) {
            final int itemHeight;
            if ((itemHeight = this.target.getHeight()) > 0) {
                this.height = itemHeight;
            }
        }
    }
}
