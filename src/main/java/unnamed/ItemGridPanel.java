/*
 * Shows a scrollable grid of items inside a panel and keeps a tooltip on the selected cell. Each
 * cell draws a background image and, when the list has an entry at that index, the item itself.
 * setItems turns the list size into a scroll range and a cell count padded to whole rows. After
 * the list or the selection changes, updatePopup or updateCursorItem must be called so the tooltip
 * shows the right item.
 */
package unnamed;

public final class ItemGridPanel extends BasePanel {
	public ItemGridPanel(ItemList list, int rows, int cols, int x, int y, int w, int h, Dialog owner) {
		this.visibleRows = rows;
		this.columns = cols;
		this.owner = owner;
		this.setItems(list);
		this.setBounds(x, y, w, h);
		this.popup = new ItemTooltip(null, this.x + 5, this.y + Slot.slotSize + gapX, this.columns
				* (Slot.slotSize + gapX) - 20, 2 * this.visibleRows * (Slot.slotSize + gapY));
		this.popup.setTarget(currentItem());
	}

	public final void updatePopup() {
		this.popup.setTarget(currentItem());
	}

	public final void setItems(ItemList list) {
		this.items = list;
		this.cellCount = items.size;
		// Rounds the row count up: 7 items in 5 columns give 2 rows.
		int rows = cellCount % columns == 0 ? cellCount / columns : cellCount / columns + 1;
		if (rows > visibleRows) {
			this.maxScroll = rows - visibleRows;
		} else {
			this.maxScroll = 0;
		}
		// Pads the cell count to whole rows: 12 items, 5 columns and 2 visible rows give 3 rows,
		// maxScroll 1 and 15 cells, so cells 12 to 14 draw only the background.
		this.cellCount = visibleRows * columns + maxScroll * columns;
	}

	public final void onTick() {
		super.onTick();
		// Input 8192 hides the grid and sets the owner's canClose, which hands input back to the
		// owning dialog.
		if (Input.isPressed(8192)) {
			owner.canClose = true;
			setVisible(false);
		}
	}

	public final void onCleared() {
	}

	public final void drawItem(TranslatedCanvas canvas, int slot, int x, int y) {
		canvas.drawImage(GameData.loadImage("notch0"), x, y, 0);
		if (slot < items.size) {
			Item item;
			(item = (Item) items.get(slot)).drawItem(canvas, x, y, Slot.slotSize);
		}
	}

	public final void draw(TranslatedCanvas canvas, int parentX, int parentY) {
		super.draw(canvas, parentX, parentY);
		this.popup.draw(canvas);
	}

	private final Item currentItem() {
		int index = this.getSelectedIndex();
		// A selected filler cell past the list's end gives null, so the tooltip has no target.
		return index < items.size ? (Item) items.get(index) : null;
	}

	public final void updateCursorItem() {
		this.popup.setTarget(currentItem());
		this.layoutPopup();
	}

	public final void layoutPopup() {
		if (this.popup == null) {
			return;
		}
		// below the selected row, or above it when it would leave the screen
		this.popup.y = (this.row + 1) * (Slot.slotSize + this.gapY) + this.y;
		if (this.popup.y + this.popup.height > GameData.screenHeight)
			this.popup.y = this.row * (Slot.slotSize + this.gapY) + this.y - this.popup.height;
	}

	private ItemList items;
	private Dialog owner;
	private ItemTooltip popup;
}
