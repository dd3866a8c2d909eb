/*
 * Shop grid that draws catalog items in cells, with a tooltip that follows the selected cell.
 * setItems sets the scroll range and pads the cell count to whole rows. activate checks bag room
 * and the lock before opening a purchase DialogBox, and onSignal then takes the gold and adds the
 * bought quantity to the inventory. Two keys are passed on to the owning screen.
 */
package unnamed;

public final class ShopPanel extends BasePanel {

	private ItemList items;
	private Dialog screen;
	private ItemTooltip cursor;

	public ShopPanel(Dialog screen, int x, int y) {
		this.cursor = new ItemTooltip();
		setGridSize(x, y);
		this.screen = screen;
		cursor.setTarget(currentItem());
	}

	public final void refresh() {
		cursor.setTarget(currentItem());
	}

	public final void setItems(ItemList items) {
		this.items = items;
		cellCount = items.size;
		// Rounds rows up: 10 items in 4 columns give 3 rows, and with 2 visible rows maxScroll
		// becomes 1.
		int rowCount = cellCount % columns == 0 ? cellCount / columns : cellCount / columns + 1;
		maxScroll = rowCount - visibleRows;
		if (rowCount > visibleRows) {
			maxScroll = rowCount - visibleRows;
		} else {
			maxScroll = 0;
		}
		// Cells are padded to full rows, so indices past items.size are drawn as empty notches.
		cellCount = visibleRows * columns + maxScroll * columns;
	}

	public final boolean handleKey(int key) {
		switch (key) {
		case 1024:
			return screen.onMouseDown(row, 0);
		case 2048:
			return screen.onMouseUp(row, 0);
		default:
			return false;
		}
	}

	private final ItemInfo currentItem() {
		if (items == null) {
			return null;
		}
		// The selection can sit on a padding cell, and this returns null there.
		if (items.size > getSelectedIndex()) {
			return (ItemInfo) items.get(getSelectedIndex());
		}
		return null;
	}

	public final void onTick() {
		super.onTick();
		// Key 8192 closes the panel, lets the screen close, and resets the selection to the first
		// cell.
		if (Input.isPressed(8192)) {
			screen.canClose = true;
			setVisible(false);
			column = 0;
			row = 0;
		}
	}

	public final void activate() {
		ItemInfo item;
		if ((item = currentItem()) != null) {
			// Stops with a message when the item's category has no room left.
			if (GameManager.itemManager.countFree(item.category) <= 0) {
				GameManager.showMessage(screen, "\u80cc\u5305\u5df2\u6ee1!");
				return;
			}
			// Locked items are refused with a message.
			if (item.locked > 0) {
				GameManager.showMessage(screen, "\u4efb\u52a1\u5b8c\u6210\u5ea6\u4e0d\u8db3,\u5982\u9700\u8d2d\u4e70\uff0c\u8bf7\u63d0\u9ad8\u4efb\u52a1\u5b8c\u6210\u5ea6!");
				return;
			}
		} else {
			return;
		}
		new DialogBox(this, item).open(screen);
	}

	public final void updateCursorItem() {
		cursor.setTarget(currentItem());
		layoutItems();
	}

	public final void layoutItems() {
		if (cursor == null) {
			return;
		}
		// Places the tooltip below the selected row, or above it when it would run past the bottom
		// of the screen.
		cursor.y = (row + 1) * (Slot.slotSize + gapY) + y;
		// flip the cursor above the row when it would leave the screen
		if (cursor.y + cursor.height > GameData.screenHeight) {
			cursor.y = row * (Slot.slotSize + gapY) + y - cursor.height;
		}
	}

	public final void drawItem(TranslatedCanvas g, int index, int x, int y) {
		if (index < items.size) {
			ItemInfo item = ((ItemInfo) items.get(index));
			// Each cell's frame image depends on the item's quality; padding cells use notch0.
			g.drawImage(GameData.loadImage("notch" + item.quality), x, y, 0);
		} else {
			g.drawImage(GameData.loadImage("notch0"), x, y, 0);
		}
		if (index < items.size) {
			((ItemInfo) items.get(index)).drawItem(g, x, y, Slot.slotSize);
		}
	}

	public final void draw(TranslatedCanvas g, int parentX, int parentY) {
		if (!visible)
			return;
		super.draw(g, parentX, parentY);
		this.cursor.draw(g);
	}

	public final void onSignal(byte mode, int quantity) {
		ItemInfo item = currentItem();
		// The total price quantity * buyPrice must be covered by gold, and gold is clamped at zero
		// after the charge.
		if (GameData.gold < quantity * item.buyPrice) {
			GameManager.showMessage(this, "\u4f59\u989d\u4e0d\u8db3!");
			return;
		}
		GameManager.itemManager.addItemById(item.id, quantity);
		GameData.gold -= quantity * item.buyPrice;
		if (GameData.gold < 0) {
			GameData.gold = 0;
		}
		GameManager.showMessage(screen, "\u8d2d\u4e70\u6210\u529f!");
	}
}
