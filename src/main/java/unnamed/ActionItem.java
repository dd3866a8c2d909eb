/*
 * Describes a menu entry with optional text and an optional icon from a shared icon sheet, and
 * draws it as outlined text in yellow or in a given colour; onAction has an empty body here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 动作、物品
 */
public class ActionItem {
	/**
	 * A negative index means no icon is drawn; the no-argument constructor keeps -1, while the
	 * text-only constructor sets 0.
	 */
	public short iconIndex = -1;
	public byte style = 0;
	
	private static final Image actionIcon = GameData.loadImage("action_icon");
	public String text;
	
	public ActionItem() {
	}
	
	public ActionItem(String text) {
		this(0, text);
	}
	
	public ActionItem(int iconIndex, String text) {
		super();
		this.iconIndex = (short)iconIndex;
		this.text = text;
	}
	
	public void onAction(Object param) {
		
	}
	
	public void draw(TranslatedCanvas graphics, int x, int y) {
		drawHighlighted(graphics, x, y, 0xffff00);
	}
	
	public final void drawHighlighted(TranslatedCanvas graphics, int x, int y, int color) {
		int textX = x;
		if (iconIndex >= 0) {
			graphics.drawImageRegionAligned(actionIcon, x, y, 18, 18, 0, iconIndex, 0);
			// Text moves 20 pixels right, past the 18-pixel icon cell, which leaves a 2-pixel gap.
			textX += 20;
		}
		graphics.drawStringWithOutline(this.text, textX, y,
				20, color, true, 0);
	}
}
