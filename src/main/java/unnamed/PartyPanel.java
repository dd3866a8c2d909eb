/*
 * Party screen showing a stat box sprite, the selected hero's portrait, a row of hero names, four
 * stat numbers and a grid of the selected hero's skills. init reads the heroes, picks the stat box
 * frame and builds the skill grid with a cursor over it. refreshStats reloads the numbers and the
 * grid each time the selection changes. onTick has two modes driven by canClose: while it is
 * false, input goes to the cursor over the grid, and the grid sets canClose back to true on its
 * close key.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PartyPanel extends Dialog {
	public PartyPanel(Dialog parent) {
		this.statBox = new AnimatedSprite();
		// Placeholder sizes only: init replaces heroes and heroCount and adds to baseFrame.
		this.heroes = new Character[GameManager.party.getMemberCount()];
		this.selected = new Character();
		this.digitImage = GameUtil.loadImage("/res/ui/shuzi4.png");
		this.heroCount = 3;
		this.baseFrame = 6;
		this.nameX = 72;
		this.nameY = 88;
		this.nameSpacing = 48;
		this.nameImage = GameUtil.loadImage("/res/ui/playername.png");
		// Game.active stays false while this screen is open and is set back to true on closing.
		Game.active = false;
		this.parentDialog = parent;
		this.init();
	}

	public final void onTick() {
		// The skill grid has focus, so only the cursor gets the tick.
		if (!this.canClose) {
			this.cursor.onTick();
			return;
		}
		if (Input.isPressed(8192)) {
			if (this.parentDialog != null)
				this.parentDialog.visible = true;
			Game.active = true;
			this.close();
			return;
		}
		if (Input.isPressed(1280)) {
			// Steps selectedIndex within heroCount, then reloads stats and skills for the new
			// hero.
			this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.heroCount, 0);
			this.selected = this.heroes[this.selectedIndex];
			this.refreshStats();
			return;
		}
		if (Input.isPressed(2560)) {
			this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.heroCount, 1);
			this.selected = this.heroes[this.selectedIndex];
			this.refreshStats();
			return;
		}
		if (Input.isPressed(20480)) {
			// Passes focus to the grid: the next ticks go to the cursor, with the first cell
			// selected and the tooltip placed below or above it.
			this.canClose = false;
			this.cursor.setVisible(true);
			this.itemGrid.setSelection(0);
			this.itemGrid.layoutPopup();
		}
	}

	public final void drawTo(TranslatedCanvas canvas) {
		this.statBox.draw(canvas);
		// The uihead image holds three equal-width portraits, and mode 1 to 3 selects frame 0 to
		// 2.
		canvas.drawImageRegionAligned(GameData.loadImageAlt("uihead"), this.portraitX, this.portraitY, GameData.loadImageAlt("uihead").getWidth() / 3, GameData.loadImageAlt("uihead").getHeight(), 0, this.selected.mode - 1, 3);
		this.paintNames(canvas);
		this.paintStats(canvas);
		this.cursor.drawTo(canvas);
	}

	public final void paintStats(TranslatedCanvas canvas) {
		PanelDraw.drawNumber(canvas, this.digitImage, this.strengthValue, 135, 121, 3, 0);
		PanelDraw.drawNumber(canvas, this.digitImage, this.constitutionValue, 174, 121, 3, 0);
		PanelDraw.drawNumber(canvas, this.digitImage, this.agilityValue, 135, 147, 3, 0);
		PanelDraw.drawNumber(canvas, this.digitImage, this.intellectValue, 174, 147, 3, 0);
	}

	public final void refreshStats() {
		this.strengthValue = this.selected.getStat("liliang");
		this.constitutionValue = this.selected.getStat("tizhi");
		this.agilityValue = this.selected.getStat("minjie");
		this.intellectValue = this.selected.getStat("zhili");
		this.itemGrid.setItems(this.selected.skills);
		this.itemGrid.updatePopup();
		// Each hero has its own stat box frame, baseFrame plus its index.
		this.statBox.setFrame(this.selectedIndex + this.baseFrame);
	}

	public final void init() {
		this.heroes = GameManager.party.getHeroes();
		this.heroCount = this.heroes.length;
		// the first frame of the stat box depends on the number of heroes
		if (this.heroCount != 3) {
			// With 2 heroes the frames start at 7, with 3 at 9, with 1 at 6 and with 4 at 9.
			this.baseFrame += this.heroCount - 1;
		} else {
			this.baseFrame += this.heroCount;
		}
		this.statBox.setSprite(Dialog.uiSprite);
		this.statBox.setFrame(this.baseFrame + this.selectedIndex);
		this.statBox.setPosition(GameData.halfWidth, GameData.halfHeight);
		this.portraitX = this.statBox.getCenterX(0);
		this.portraitY = this.statBox.getCenterY(0);
		this.selected = this.heroes[0];
		// refreshStats uses itemGrid, so the grid must exist before that call; the grid is built
		// empty with 2 rows and 5 columns, 1 pixel right of the stat box's first region.
		this.itemGrid = new ItemGridPanel(new ItemList(), 2, 5, this.statBox.getX(0) + 1, 
				this.statBox.getY(0), this.statBox.getWidth(0), this.statBox.getHeight(0), this);
		this.itemGrid.setSpacing(3);
		this.refreshStats();
		this.cursor = new PageMoveCursor(this.itemGrid);
		this.cursor.setVisible(false);
	}

	public final void paintNames(TranslatedCanvas canvas) {
		for (int i = 0; i < this.heroes.length; i++) {
			// The name image has six rows: classId 1 uses row 0, classId 3 row 2 and any other
			// class row 1. The selected hero uses the row 3 further down, so a selected hero of
			// classId 3 gets row 5.
			int frame = this.heroes[i].classId == 1 ? 0 : (this.heroes[i].classId == 3 ? 2 : 1);
			if (this.selectedIndex == i)
				frame += 3;
			canvas.drawImageRegionAligned(this.nameImage, this.nameX + i * this.nameSpacing, this.nameY, this.nameImage.getWidth(), this.nameImage.getHeight() / 6, 0, frame, 3);
		}
	}

	private AnimatedSprite statBox;
	private Character[] heroes;
	private Character selected;
	private Image digitImage;
	private int selectedIndex;
	private int heroCount;
	private int strengthValue;
	private int constitutionValue;
	private int agilityValue;
	private int intellectValue;
	private ItemGridPanel itemGrid;
	private PageMoveCursor cursor;
	private int baseFrame;
	private int nameX;
	private int nameY;
	private int nameSpacing;
	private Image nameImage;
	private Dialog parentDialog;
	private int portraitX;
	private int portraitY;
}
