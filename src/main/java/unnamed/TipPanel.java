/*
 * Dialog showing one rich-text message in a titled frame, with fixed title and back labels drawn
 * in white.
 */
package unnamed;

public final class TipPanel extends Dialog {

	private ItemList messages;
	private int messageIndex;

	public TipPanel(String text) {
		this.messages = new ItemList(1, 1);
		this.messages.add(new RichText(text));
		setBounds(35, 74, 173, 190);
	}

	public final void onTick() {
		super.onTick();
	}

	public final void drawTo(TranslatedCanvas g) {
		PanelDraw.drawFrame(g, PanelDraw.offsetX + 2, PanelDraw.offsetY + 2, 172, 238, false, true, 0);
		int centerX = GameData.halfWidth;
		g.setColor(16777215);
		g.drawString("\u63d0\u793a", centerX, 59, 17);
		// messageIndex is never changed in this class, so the single message is always the one
		// drawn.
		g.drawWrappedTextLimited((RichText) this.messages.get(messageIndex), x, y + 5, width,
				this.height);
		g.setColor(16777215);
		g.drawString("\u8fd4\u56de", PanelDraw.offsetX + 172 + 4 - 3,
				PanelDraw.offsetY + 2 + 208 + 30, 40);
	}
}
