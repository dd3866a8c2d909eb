/*
 * Quest details dialog: title, a scrolling description, the quest's steps, money and experience
 * rewards, and reward item slots with a tooltip. The constructor takes screen regions from panel
 * frame 44, copies the reward items, points the tooltip at the first one and merges duplicates.
 * onTick switches with active between normal dialog input and browsing the rewards. drawTo paints
 * every part each frame and advances the description scroll as it does.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class QuestDetail extends Dialog {
	public QuestDetail(Quest q) {
		this.panel = new AnimatedSprite();
		this.active = false;
		this.tooltip = new ItemTooltip();
		this.finishedIcon = GameUtil.loadImage("/res/ui/missend.png");
		this.scrollOffset = 0;
		this.quest = q;
		this.layout();
		// Works on copies made by copy(); compactItems then changes charges and nulls slots in
		// this array.
		this.setItems(q.rewardItems);
		// The target is the first reward, or null without rewards. Merging never moves the entry
		// at index 0.
		this.tooltip.setTarget(this.items == null ? null : (this.items[0] == null ? null : this.items[0]));
		this.compactItems();
	}

	public final void setItems(ItemInfo[] input) {
		// A null list leaves items null, which blocks reward browsing and skips the item slots.
		if (input == null)
			return;
		this.items = new ItemInfo[input.length];
		for (int i = 0; i < input.length; i++) {
			this.items[i] = input[i].copy();
		}
	}

	public final void layout() {
		this.panel.setSprite(Dialog.uiSprite);
		this.panel.setFrame(44);
		this.panel.setPosition(GameData.halfWidth, GameData.halfHeight);
		// Regions 0 to 3 of the panel frame hold the title, description, steps and rewards.
		this.titleX = this.panel.getX(0);
		this.titleY = this.panel.getY(0);
		this.titleWidth = this.panel.getWidth(0);
		this.titleHeight = this.panel.getHeight(0);
		this.descX = this.panel.getX(1);
		this.descY = this.panel.getY(1);
		this.descWidth = this.panel.getWidth(1);
		this.descHeight = this.panel.getHeight(1);
		this.stepsX = this.panel.getX(2);
		this.stepsY = this.panel.getY(2);
		this.stepsHeight = this.panel.getHeight(2);
		this.rewardX = this.panel.getX(3);
		this.rewardY = this.panel.getY(3);
	}

	public final void onTick() {
		if (!this.active) {
			super.onTick();
			// Input 20488 starts browsing only when items exist. The same tick then goes on into
			// the browsing branch below.
			if (Input.isPressed(20488)) {
				if (this.items == null) {
					return;
				}
				this.active = true;
			}
		}
		if (this.active) {
			if (Input.isPressed(1280)) {
				// Moves the selection over the merged items and retargets the tooltip.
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
		this.panel.draw(canvas);
		this.paintTitle(canvas);
		this.paintDescription(canvas);
		this.quest.draw(canvas, this.stepsX, this.stepsY + this.stepsHeight / 2 - GameUtil.fontHeight / 2);
		this.paintRewards(canvas);
		if (this.active) {
			// Slot i sits at column i % 3 and row i / 3, as in paintRewards. With slotSize 24,
			// index 4 centers the highlight at rewardX + 139 and rewardY + 44.
			BasePanel.highlight
					.setPosition(this.rewardX + 100 + this.selectedIndex % 3 * (Slot.slotSize + 3) + Slot.slotSize / 2,
							this.rewardY + 8 + this.selectedIndex / 3 * Slot.slotSize + Slot.slotSize / 2);
			BasePanel.highlight.draw(canvas);
			// The tooltip goes below the slot, or above it when its bottom would reach the
			// screen's bottom edge.
			this.tooltip.x = this.rewardX + 70 + this.selectedIndex % 3 * (Slot.slotSize + 3) - Slot.slotSize / 2;
			this.tooltip.y = this.rewardY + 8 + this.selectedIndex / 3 * Slot.slotSize + Slot.slotSize;
			if (this.tooltip.y + this.tooltip.height >= GameData.screenHeight)
				this.tooltip.y = this.rewardY + 8 + this.selectedIndex / 3 * Slot.slotSize - this.tooltip.height;
			this.tooltip.draw(canvas);
		}
		// A quest state above 3 adds the finished icon at the screen center.
		if (this.quest.state > 3) {
			canvas.drawImage(this.finishedIcon, GameData.halfWidth, GameData.halfHeight - 36, 3);
		}
	}

	public final void paintTitle(TranslatedCanvas canvas) {
		String s;
		// Centers the title in region 0 with colors 0 and 0xFF0000.
		canvas.drawStringOutlined(
				s = this.quest.text,
				this.titleX + this.titleWidth / 2 - GameUtil.defaultFont.stringWidth(s) / 2 - 1,
				this.titleY + this.titleHeight / 2 - GameUtil.defaultFont.getHeight() / 2 + 1,
				0, 16711680);
	}

	public final void paintDescription(TranslatedCanvas canvas) {
		// Saves the old clip so the drawing after the description is not cut to its box.
		int oldX = canvas.getClipX(), oldY = canvas.getClipY(), oldW = canvas.getClipWidth(), oldH = canvas.getClipHeight();
		canvas.setClipRect(this.descX, this.descY, this.descWidth, this.descHeight);
		int h;
		// text taller than the box scrolls up and restarts from below
		if ((h = canvas.drawWrappedTextLimited(this.quest.description, this.descX, this.descY - this.scrollOffset,
				this.descWidth, this.descHeight)) >= this.descHeight + 5) {
			this.scrollOffset += 2;
			if (this.descY - this.scrollOffset + h <= this.descY)
				this.scrollOffset = -this.descHeight - 15;
		}
		canvas.setClipRect(oldX, oldY, oldW, oldH);
	}

	public final void paintRewards(TranslatedCanvas canvas) {
		// Frames 41 and 42 draw the two reward labels; the money and experience figures go at
		// fixed screen coordinates.
		this.fontSprite.setFrame(41);
		this.fontSprite.setPosition(this.rewardX + 2, this.rewardY + 7);
		this.fontSprite.draw(canvas);
		PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), this.quest.money, 90, 237, 3,
				0);
		this.fontSprite.setFrame(42);
		this.fontSprite.setPosition(this.rewardX + 2, this.rewardY + 35);
		this.fontSprite.draw(canvas);
		PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), this.quest.exp, 90, 266, 3,
				0);
		if (this.items == null)
			return;
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null) {
				// The slot background is chosen by quality, as in the image named notch plus the
				// quality number.
				canvas.drawImage(GameData.loadImage(new StringBuffer().append("notch").append(this.items[i].quality).toString()), 
						this.rewardX + 100 + i % 3 * (Slot.slotSize + 3), 
						this.rewardY + 8 + i / 3 * Slot.slotSize, 0);
				this.items[i].drawItem(canvas, this.rewardX + 100 + i % 3 * (Slot.slotSize + 3), this.rewardY + 8 + i / 3
						* Slot.slotSize, Slot.slotSize);
			}
		}
	}

	/**
	 * Folds repeated ids into their first occurrence: every later match adds one charge to the
	 * earlier entry and is nulled in the input array itself. Ids 5, 7, 5, 5 become 5 with two more
	 * charges, then 7. The result is null when no entries remain.
	 */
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
		// items becomes null when merging leaves nothing.
		this.items = this.mergeDuplicates(this.items);
	}

	private Quest quest;
	private AnimatedSprite panel;
	private int titleX;
	private int titleY;
	private int titleWidth;
	private int titleHeight;
	private int descX;
	private int descY;
	private int descWidth;
	private int descHeight;
	private int stepsX;
	private int stepsY;
	private int stepsHeight;
	private int rewardX;
	private int rewardY;
	private boolean active;
	private ItemTooltip tooltip;
	private ItemInfo[] items;
	private int selectedIndex;
	private Image finishedIcon;
	private int scrollOffset;
}
