package unnamed;

public final class ShopPanel extends BasePanel {

	private ItemList items;
	private Dialog screen;
	private SelectionCursor animator;

	public ShopPanel(Dialog screen, int x, int y) {
		this.animator = new SelectionCursor();
		initLayout(x, y);
		this.screen = screen;
		animator.setTarget(currentItem());
	}

	public final void refresh() {
		animator.setTarget(currentItem());
	}

	public final void setItems(ItemList items) {
		this.items = items;
		cellCount = items.count;
		int t = cellCount % columns == 0 ? cellCount / columns : cellCount / columns + 1;
		extraRows = t - visibleRows;
		if (t > visibleRows) {
			extraRows = t - visibleRows;
		} else {
			extraRows = 0;
		}
		cellCount = visibleRows * columns + extraRows * columns;
	}

	public final boolean handleKey(int key) {
		switch (key) {
		case 1024:
			return screen.onMouseDown(cursorRow, 0);
		case 2048:
			return screen.onMouseUp(cursorRow, 0);
		default:
			return false;
		}
	}

	private final UnitInfo currentItem() {
		if (items == null) {
			return null;
		}
		if (items.count > selectedIndex()) {
			return (UnitInfo) items.get(selectedIndex());
		}
		return null;
	}

	public final void onTick() {
		super.onTick();
		if (Input.isPressed(8192)) {
			screen.canClose = true;
			setVisible(false);
			cursorColumn = 0;
			cursorRow = 0;
		}
	}

	public final void onBuy() {
		UnitInfo item;
		if ((item = currentItem()) != null) {
			if (GameManager.itemManager.countType(item.rarity) <= 0) {
				GameManager.showMessage(parent.getDialog(), "\u80cc\u5305\u5df2\u6ee1!");
				return;
			}
			if (item.selected > 0) {
				GameManager.showMessage(screen, "\u4efb\u52a1\u5b8c\u6210\u5ea6\u4e0d\u8db3,\u5982\u9700\u8d2d\u4e70\uff0c\u8bf7\u63d0\u9ad8\u4efb\u52a1\u5b8c\u6210\u5ea6!");
				return;
			}
		} else {
			return;
		}
		DialogBox dialog;
		(dialog = new DialogBox(this, item)).open(screen);
	}

	public final void refreshSlot() {
		animator.setTarget(currentItem());
		layoutItems();
	}

	public final void layoutItems() {
		if (animator == null) {
			return;
		}
		animator.y = (cursorRow + 1) * (Slot.slotSize + gap) + y;
		// flip the cursor above the row when it would leave the screen
		if (animator.y + animator.height > GameData.screenHeight) {
			animator.y = cursorRow * (Slot.slotSize + gap) - animator.height;
		}
	}

	public final void drawItem(TranslatedCanvas g, int index, int x, int y) {
		if (index < items.count) {
			UnitInfo item = ((UnitInfo) items.get(index));
			g.drawImage(GameData.loadImage("notch" + item.kind), x, y, 0);
		} else {
			g.drawImage(GameData.loadImage("notch0"), x, y, 0);
		}
		if (index < items.count) {
			UnitInfo item;
			(item = ((UnitInfo) items.get(index))).drawItem(g, x, y, Slot.slotSize);
		}
	}

	public final void paint(TranslatedCanvas g, int parentX, int parentY) {
		if (!visible)
			return;
		super.paint(g, parentX, parentY);
		this.animator.draw(g);
	}

	public final void buy(byte count, int limit) {
		UnitInfo item = currentItem();
		if (GameData.gold < limit * item.experience) {
			GameManager.showMessage(this, "\u4f59\u989d\u4e0d\u8db3!");
			return;
		}
		GameManager.itemManager.useItem(item.id, limit);
		GameData.gold -= limit * item.experience;
		if (GameData.gold < 0) {
			GameData.gold = 0;
		}
		GameManager.showMessage(screen, "\u8d2d\u4e70\u6210\u529f!");
	}
}
