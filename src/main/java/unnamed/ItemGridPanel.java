package unnamed;

public final class ItemGridPanel extends BasePanel {
	public ItemGridPanel(ItemList list, int rows, int cols, int x, int y, int w, int h, Dialog owner) {
		this.visibleRows = rows;
		this.columns = cols;
		this.owner = owner;
		this.setItems(list);
		this.setBounds(x, y, w, h);
		this.popup = new SelectionCursor(null, this.x + 5, this.y + Slot.slotSize + cellGap, this.columns
				* (Slot.slotSize + cellGap) - 20, 2 * this.visibleRows * (Slot.slotSize + rowHeight));
		this.popup.setTarget(currentItem());
	}

	public final void updatePopup() {
		this.popup.setTarget(currentItem());
	}

	public final void setItems(ItemList list) {
		this.items = list;
		this.slotCount = items.count;
		int rows = slotCount % columns == 0 ? slotCount / columns : slotCount / columns + 1;
		if (rows > visibleRows) {
			this.scrollRows = rows - visibleRows;
		} else {
			this.scrollRows = 0;
		}
		this.slotCount = visibleRows * columns + scrollRows * columns;
	}

	public final void handleInput() {
		super.handleInput();
		if (Input.isPressed(8192)) {
			owner.canClose = true;
			setVisible(false);
		}
	}

	public final void paint(TranslatedCanvas canvas) {
		super.paint(canvas);
	}

	public final void onCleared() {
	}

	public final void drawItem(TranslatedCanvas canvas, int slot, int x, int y) {
		canvas.drawImage(GameData.loadImage("notch0"), x, y, 0);
		if (slot < items.count) {
			Item item;
			(item = (Item) items.get(slot)).drawItem(canvas, x, y, Slot.slotSize);
		}
	}

	public final void paintPopup(TranslatedCanvas canvas, int parentX, int parentY) {
		super.paintPopup(canvas, parentX, parentY);
		this.popup.draw(canvas);
	}

	private final Item currentItem() {
		int index = this.selectedIndex();
		return index < items.count ? (Item) items.get(index) : null;
	}

	public final void refresh() {
		this.popup.setTarget(currentItem());
		this.layoutPopup();
	}

	public final void layoutPopup() {
		if (this.popup == null) {
			return;
		}
		// below the selected row, or above it when it would leave the screen
		this.popup.y = (this.selectedRow + 1) * (Slot.slotSize + this.rowHeight) + this.y;
		if (this.popup.y + this.popup.height > GameData.screenHeight)
			this.popup.y = this.selectedRow * (Slot.slotSize + this.rowHeight) + this.y - this.popup.height;
	}

	private ItemList items;
	private Dialog owner;
	private SelectionCursor popup;
}
