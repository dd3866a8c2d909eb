/*
 * Provides the grid logic shared by scrolling cell panels. The cursor is a visible row and column
 * plus a scroll offset in rows, and the selected cell index is worked out from these three.
 * onTick() moves the cursor on repeating arrow keys and reports the confirm key through
 * activate(). Subclasses draw each cell in drawItem(), can take left and right keys first through
 * handleKey(), and react to cursor moves in updateCursorItem(). cellCount and maxScroll must be
 * set by the subclass, and setGridSize() resets maxScroll to 0.
 */
package unnamed;

/**
 * 可滚动的格子面板: 背包、商店、技能格、属性格的共同部分
 */
public abstract class BasePanel extends Widget implements Scrollable {
    /**
     * 光标框
     */
    public static AnimatedSprite defaultFrame = new AnimatedSprite("/res/ui/figSelect.sprite", "/res/ui/figSelect.png");
    /**
     * Shares the frame sprite's definition and image, but keeps its own action, step and position.
     */
    public static AnimatedSprite highlight = new AnimatedSprite();

    static {
        highlight.setSprite(defaultFrame);
        highlight.setFrame(0);
    }

    /**
     * 格子总数
     */
    public int cellCount;
    public int columns;
    public int visibleRows;
    /**
     * 可向下滚动的行数
     */
    public int maxScroll;
    /**
     * 当前滚动的行数
     */
    public int scroll;
    /**
     * 光标所在的可见行、列
     */
    public int row;
    public int column;
    /**
     * 第一格的位置
     */
    public int originX;
    public int originY;
    public int gapX = 2;
    public int gapY = 2;
    public int padding;

    /**
     * Puts the cursor back on the first cell. maxScroll has to be worked out again after this
     * call.
     */
    public final void setGridSize(int rows, int columns) {
        this.visibleRows = rows;
        this.columns = columns;
        this.maxScroll = 0;
        this.scroll = 0;
        this.row = 0;
        this.column = 0;
    }

    public final void setPadding(int padding) {
        this.padding = padding;
    }

    public final void setSpacing(int gap) {
        this.gapX = gap;
        this.gapY = gap;
    }

    public final int getSelectedIndex() {
        // For example, 4 columns, scroll 2, row 1 and column 3 give (2 + 1) * 4 + 3 = 15.
        return (this.scroll + this.row) * this.columns + this.column;
    }

    /**
     * For example, with 4 columns and 3 visible rows, index 17 gives row 4 and column 1, then
     * scroll 2 and row 2. With zero columns the cursor stays on the first cell.
     */
    public final void setSelection(int index) {
        this.scroll = 0;
        this.row = 0;
        this.column = 0;
        if (this.columns > 0) {
            this.row = index / this.columns;
            this.column = index % this.columns;
        }
        if (this.row >= this.visibleRows) {
            this.scroll = this.row - this.visibleRows + 1;
            this.row = this.visibleRows - 1;
        }
        this.updateCursorItem();
    }

    /**
     * Scrollable: 可滚动的行数
     */
    public final int getMaxScroll() {
        return this.maxScroll;
    }

    /**
     * Scrollable: 当前滚动的行数
     */
    public final int getScroll() {
        return this.scroll;
    }

    public void onTick() {
        int index = this.getSelectedIndex();
        // Up moves the cursor row first and scrolls only when the cursor is already on the top
        // visible row.
        if (Input.isRepeat(256)) {
            if (this.row > 0) {
                --this.row;
            } else if (this.scroll > 0) {
                --this.scroll;
            }
        } else if (Input.isRepeat(512)) {
            // Down is allowed only if a cell exists directly below. On the bottom visible row it
            // scrolls instead, but never past maxScroll.
            if (index + this.columns < this.cellCount) {
                if (this.row < this.visibleRows - 1) {
                    ++this.row;
                } else if (this.scroll < this.maxScroll) {
                    ++this.scroll;
                }
            }
        } else if (Input.isRepeat(1024)) {
            if (!this.handleKey(1024) && this.column > 0) {
                --this.column;
            }
        } else if (Input.isRepeat(2048)) {
            // Moves right only if the owner did not take the key, a column remains to the right
            // and the next cell exists.
            if (!this.handleKey(2048) && this.column < this.columns - 1 && index + 1 < this.cellCount) {
                ++this.column;
            }
        } else if (Input.isPressed(20480)) {
            this.activate();
            return;
        } else {
            // With no key pressed the cursor has not moved, so updateCursorItem() is skipped.
            // Confirm also returns before it.
            return;
        }
        this.updateCursorItem();
    }

    public void drawTo(TranslatedCanvas g) {
        this.draw(g, this.x, this.y);
    }

    public void draw(TranslatedCanvas g, int x, int y) {
        // Cells sit one Slot.slotSize plus gap apart. With a size of 24 and a gap of 2, for
        // example, column 2 starts 52 pixels right of originX.
        this.originX = x + this.padding;
        this.originY = y + this.padding;
        for (int r = 0; r < this.visibleRows; ++r) {
            for (int c = 0; c < this.columns; ++c) {
                int index = (this.scroll + r) * this.columns + c;
                // Slots past cellCount in the last row are left blank.
                if (index < this.cellCount) {
                    this.drawItem(g, index, this.originX + c * (Slot.slotSize + this.gapX), this.originY + r * (Slot.slotSize + this.gapY));
                }
            }
        }
        if (this.focused) {
            // The shared highlight is moved to the centre of the cursor cell on every draw,
            // because all panels use the same sprite.
            highlight.setPosition(this.originX + this.column * (Slot.slotSize + this.gapX) + Slot.slotSize / 2,
                    this.originY + this.row * (Slot.slotSize + this.gapY) + Slot.slotSize / 2);
            highlight.draw(g);
        }
    }

    public abstract void drawItem(TranslatedCanvas g, int index, int x, int y);

    /**
     * 左右键先交给面板的主人
     */
    public boolean handleKey(int key) {
        return false;
    }

    /**
     * 光标移动后
     */
    public void updateCursorItem() {
    }

    /**
     * 确认键
     */
    public void activate() {
    }
}
