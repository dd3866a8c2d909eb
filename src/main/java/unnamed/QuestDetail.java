package unnamed;

import javax.microedition.lcdui.Image;

public final class QuestDetail extends Dialog {
	public QuestDetail(Quest q) {
		this.statBox = new AnimatedSprite();
		this.active = false;
		this.tooltip = new SelectionCursor();
		this.missingIcon = GameUtil.loadImage("/res/ui/missend.png");
		this.scrollOffset = 0;
		this.character = q;
		this.layout();
		this.setItems(q.rewardItems);
		this.tooltip.setTarget(this.items == null ? null : (this.items[0] == null ? null : this.items[0]));
		this.compactItems();
	}

	public final void setItems(ItemInfo[] input) {
		if (input == null)
			return;
		this.items = new ItemInfo[input.length];
		for (int i = 0; i < input.length; i++) {
			this.items[i] = input[i].copy();
		}
	}

	public final void layout() {
		this.statBox.setSprite(Dialog.uiSprite);
		this.statBox.setFrame(44);
		this.statBox.setPosition(GameData.halfWidth, GameData.halfHeight);
		this.slotX = this.statBox.getX(0);
		this.slotY = this.statBox.getY(0);
		this.slotWidth = this.statBox.getWidth(0);
		this.slotHeight = this.statBox.getHeight(0);
		this.barX = this.statBox.getX(1);
		this.barY = this.statBox.getY(1);
		this.barWidth = this.statBox.getWidth(1);
		this.barHeight = this.statBox.getHeight(1);
		this.iconX = this.statBox.getX(2);
		this.iconY = this.statBox.getY(2);
		this.iconHeight = this.statBox.getHeight(2);
		this.panelX = this.statBox.getX(3);
		this.panelY = this.statBox.getY(3);
	}

	public final void onTick() {
		if (!this.active) {
			super.onTick();
			if (Input.isPressed(20488)) {
				if (this.items == null) {
					return;
				}
				this.active = true;
			}
		}
		if (this.active) {
			if (Input.isPressed(1280)) {
				this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.items.length, 0);
				this.tooltip.setTarget(this.items[this.selectedIndex]);
				return;
			}
			if (Input.isPressed(2560)) {
				this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.items.length, 1);
				this.tooltip.setTarget(this.items[this.selectedIndex]);
				return;
			}
			if (Input.isPressed(8192)) {
				this.active = false;
			}
		}
	}

	public final void drawTo(TranslatedCanvas canvas) {
		this.statBox.draw(canvas);
		this.paintName(canvas);
		this.paintSlots(canvas);
		this.character.draw(canvas, this.iconX, this.iconY + this.iconHeight / 2 - GameUtil.fontHeight / 2);
		this.paintStats(canvas);
		if (this.active) {
			BasePanel.highlight
					.setPosition(this.panelX + 100 + this.selectedIndex % 3 * (Slot.slotSize + 3) + Slot.slotSize / 2,
							this.panelY + 8 + this.selectedIndex / 3 * Slot.slotSize + Slot.slotSize / 2);
			BasePanel.highlight.draw(canvas);
			this.tooltip.x = this.panelX + 70 + this.selectedIndex % 3 * (Slot.slotSize + 3) - Slot.slotSize / 2;
			this.tooltip.y = this.panelY + 8 + this.selectedIndex / 3 * Slot.slotSize + Slot.slotSize;
			if (this.tooltip.y + this.tooltip.height >= GameData.screenHeight)
				this.tooltip.y = this.panelY + 8 + this.selectedIndex / 3 * Slot.slotSize - this.tooltip.height;
			this.tooltip.draw(canvas);
		}
		if (this.character.state > 3) {
			canvas.drawImage(this.missingIcon, GameData.halfWidth, GameData.halfHeight - 36, 3);
		}
	}

	public final void paintName(TranslatedCanvas canvas) {
		String s;
		canvas.drawStringOutlined(
				s = this.character.text,
				this.slotX + this.slotWidth / 2 - GameUtil.defaultFont.stringWidth(s) / 2 - 1,
				this.slotY + this.slotHeight / 2 - GameUtil.defaultFont.getHeight() / 2 + 1,
				0, 16711680);
	}

	public final void paintSlots(TranslatedCanvas canvas) {
		int oldX = canvas.getOriginX(), oldY = canvas.getOriginY(), oldW = canvas.getWidth(), oldH = canvas.getHeight();
		canvas.setClipRect(this.barX, this.barY, this.barWidth, this.barHeight);
		int h;
		// text taller than the box scrolls up and restarts from below
		if ((h = canvas.drawWrappedTextLimited(this.character.description, this.barX, this.barY - this.scrollOffset,
				this.barWidth, this.barHeight)) >= this.barHeight + 5) {
			this.scrollOffset += 2;
			if (this.barY - this.scrollOffset + h <= this.barY)
				this.scrollOffset = -this.barHeight - 15;
		}
		canvas.setClipRect(oldX, oldY, oldW, oldH);
	}

	public final void paintStats(TranslatedCanvas canvas) {
		this.fontSprite.setFrame(41);
		this.fontSprite.setPosition(this.panelX + 2, this.panelY + 7);
		this.fontSprite.draw(canvas);
		PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), this.character.money, 90, 237, 3,
				0);
		this.fontSprite.setFrame(42);
		this.fontSprite.setPosition(this.panelX + 2, this.panelY + 35);
		this.fontSprite.draw(canvas);
		PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), this.character.exp, 90, 266, 3,
				0);
		if (this.items == null)
			return;
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null) {
				canvas.drawImage(GameData.loadImage(new StringBuffer().append("notch").append(this.items[i].kind).toString()), 
						this.panelX + 100 + i % 3 * (Slot.slotSize + 3), 
						this.panelY + 8 + i / 3 * Slot.slotSize, 0);
				this.items[i].drawItem(canvas, this.panelX + 100 + i % 3 * (Slot.slotSize + 3), this.panelY + 8 + i / 3
						* Slot.slotSize, Slot.slotSize);
			}
		}
	}

	public final ItemInfo[] mergeDuplicates(ItemInfo[] input) {
		ItemInfo[] working = input;
		ItemInfo[] output = null;
		ItemList result = new ItemList();
		for (int i = 0; i < working.length; i++) {
			if (i > 0) {
				if (working[i] == null) {
					continue;
				}
				for (int j = 0; j < i; j++) {
					if (working[j] != null && working[i].id == working[j].id) {
						working[j].charges++;
						working[i] = null;
						break;
					}
				}
			}
			if (working[i] != null)
				result.add(working[i]);
		}
		int count;
		if ((count = result.size) > 0)
			output = new ItemInfo[count];
		for (int k = 0; k < count; k++) {
			output[k] = (ItemInfo) result.get(k);
		}
		return output;
	}

	public final void compactItems() {
		if (this.items == null) {
			return;
		}
		this.items = this.mergeDuplicates(this.items);
	}

	private Quest character;
	private AnimatedSprite statBox;
	private int slotX;
	private int slotY;
	private int slotWidth;
	private int slotHeight;
	private int barX;
	private int barY;
	private int barWidth;
	private int barHeight;
	private int iconX;
	private int iconY;
	private int iconHeight;
	private int panelX;
	private int panelY;
	private boolean active;
	private SelectionCursor tooltip;
	private ItemInfo[] items;
	private int selectedIndex;
	private Image missingIcon;
	private int scrollOffset;
}
