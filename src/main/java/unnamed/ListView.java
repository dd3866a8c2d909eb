/*
 * Scrolling list of ActionItem rows: setItems works out how many rows fit, onTick moves the
 * selection and the window start with input, and drawTo paints the visible rows with a highlight
 * strip behind the selected one.
 */
package unnamed;

import java.util.Vector;

public final class ListView extends Widget {

	private Vector items;
	public int selected;
	private int visibleCount;
	private int firstIndex;
	private Dialog owner;

	public ListView() {
	}

	public ListView(Vector items, int width, int height) {
		setSize(width, height);
		setItems(items);
	}

	public final void setItems(Vector items) {
		this.items = items;
		this.firstIndex = 0;
		// An empty list draws no rows and clears the selection to -1.
		if (items.size() == 0) {
			this.visibleCount = 0;
			this.selected = -1;
		} else {
			// Rows that fit in the height, capped at the item count.
			this.visibleCount = height / GameUtil.fontHeight;
			if (items.size() <= this.visibleCount) {
				this.visibleCount = items.size();
			}
		}
	}

	public final void onTick() {
		if (owner != null && Input.isPressed(8192)) {
			firstIndex = 0;
			return;
		}
		if (Input.isPressed(256)) {
			selected = GameUtil.stepIndex(selected, items.size(), 0);
		} else if (Input.isPressed(512)) {
			selected = GameUtil.stepIndex(selected, items.size(), 1);
		}
		// Keeps the selection on the last visible row once it passes the window: selected 7 with 5
		// rows gives firstIndex 3.
		firstIndex = selected + 1 - visibleCount;
		if (firstIndex <= 0) {
			firstIndex = 0;
		}
	}

	public final void drawTo(TranslatedCanvas g) {
		int rowX = x;
		int rowY = y;
		for (int i = 0; i < visibleCount; i++) {
			int index = firstIndex + i;
			if (selected != -1 && index == selected) {
				g.drawRGBAlpha(PanelDraw.pixelsC, width, rowX, rowY, width, GameUtil.fontHeight);
			}
			ActionItem item;
			(item = ((ActionItem) items.elementAt(firstIndex + i))).draw(g, rowX + 5, rowY);
			rowY += GameUtil.fontHeight;
		}
	}
}
