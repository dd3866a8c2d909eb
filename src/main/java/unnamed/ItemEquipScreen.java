/*
 * Shows one party member's equipment slots, portrait, class tabs, stats and experience bar, and
 * lets the player switch members, browse slots and equip, inlay or unequip items. Input runs as a
 * two-state machine in onTick: state 0 picks the member, state 1 moves over that member's slots
 * and opens a menu whose choice comes back through onSignal. Equipping hands input to a grid of
 * candidate slots and a page cursor until tick() applies the grid's selection and restores
 * control. The items array is the current member's own slot array, so swaps made here change that
 * member directly. Game.active is held false from construction until the screen closes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ItemEquipScreen extends Dialog implements Tickable {

    /**
     * Party members, loaded in initUi; heroIndex indexes this array.
     */
    private Character[] roles;
    /**
     * The slot array of roles[heroIndex], set by refreshItems; index points into it.
     */
    public Slot[] items;

    private InventoryPanel itemGrid;
    public PageMoveCursor cursor;

    public int index;
    private AnimatedSprite backdrop;
    private AnimatedSprite slotCursor;
    private int rowSpacing;
    /**
     * Refetched from the current member on each drawStats call, so they show changes right after
     * an equip or unequip.
     */
    private int actValue, defValue, missValue, hitValue, critValue, resistValue, levelValue, hpValue, mpValue, energyValue, expValue;
    private Image numberImage;
    public int originX;
    public int originY;
    /**
     * First backdrop frame for member 0; refreshItems adds heroIndex to it.
     */
    private int baseFrame;
    /**
     * 0 while choosing a party member, 1 while moving through that member's slots.
     */
    public int state;
    private Image barImage;
    private Image tabsImage;
    private int tabX;
    private int tabY;
    private int tabSpacing;
    private int heroIndex;
    /**
     * Read by tick() to decide what to do with the grid's pick; tryEquip sets it to 0.
     */
    private int pickAction;
    public ItemTooltip tooltip;
    public Dialog parentDialog;

    /**
     * Bounds of backdrop part 0 taken under frame 12, used to centre the portrait and space the
     * slot columns.
     */
    private int headX,headY,headWidth,headHeight;

    public final void setVisible(boolean visible) {
    }

    public ItemEquipScreen(Dialog parentDialog) {
        this.tooltip = new ItemTooltip();
        this.index = 0;
        this.backdrop = new AnimatedSprite();
        this.slotCursor = new AnimatedSprite();
        this.rowSpacing = 21;
        this.numberImage = GameData.loadImageAlt("shuzi4");
        this.originX = 47;
        this.originY = 114;
        this.state = 0;
        this.barImage = GameUtil.loadImage("/res/ui/ex.png");
        this.tabsImage = GameUtil.loadImage("/res/ui/playername.png");
        this.tabX = 72;
        this.tabY = 88;
        this.tabSpacing = 48;
        // Held false while this screen is open; onTick sets it back to true on closing.
        Game.active = false;
        this.parentDialog = parentDialog;
        this.initUi();
        // Runs after initUi, so the tooltip starts with no item even though refreshItems already
        // filled items.
        this.tooltip.setTarget(null);
    }

    private final void refreshItems() {
        this.index = 0;
        this.items = this.roles[this.heroIndex].slots;
        // Changing member also resets index to 0 so it cannot point past a shorter slot array.
        this.backdrop.setFrame(this.heroIndex + this.baseFrame);
    }

    public final void initUi() {
        this.backdrop.setSprite(uiSprite);
        this.backdrop.setPosition(GameData.halfWidth, GameData.halfHeight);
        // Frame 12 is set before the head bounds are read; refreshItems later changes the frame,
        // so the head bounds always come from frame 12.
        this.backdrop.setFrame(12);
        this.headX = this.backdrop.getX(0);
        this.headY = this.backdrop.getY(0);
        this.headWidth = this.backdrop.getWidth(0);
        this.headHeight = this.backdrop.getHeight(0);
        // The grid starts with a single slot; tryEquip replaces its contents with the matching
        // candidates.
        this.itemGrid = new InventoryPanel(this, 2, 5, new Slot[]{new Slot((byte)0)}, null);
        this.itemGrid.pickHandler = this;
        this.itemGrid.setBounds(this.backdrop.getX(1), this.backdrop.getY(1), this.backdrop.getWidth(1), this.backdrop.getHeight(1));
        this.itemGrid.setPadding(1);
        this.itemGrid.setSpacing(1);
        this.cursor = new PageMoveCursor(this.itemGrid);
        // Applied after the cursor has been built on the grid, so it only moves the grid's own y.
        this.itemGrid.y += 10;
        this.cursor.setVisible(false);
        this.cursor.showDown = true;
        this.cursor.markerOffsetX = 7;
        this.cursor.spacing = 4;
        this.cursor.showUp = true;
        this.cursor.adjust(177, 212, 0);
        // Must be loaded before refreshItems, which indexes roles[heroIndex].
        this.roles = GameManager.party.getHeroes();
        int roleCount = this.roles.length;
        // With 1 member the base is 12 and with 2 it is 13, but with 3 it is 15, so three members
        // use frames 15 to 17.
        this.baseFrame = roleCount != 3 ? 12 + roleCount - 1 : 12 + roleCount;
        this.refreshItems();
        this.slotCursor.setSprite(BasePanel.defaultFrame);
        this.slotCursor.setFrame(0);
        this.slotCursor.setPosition(this.originX + Slot.slotSize / 2 + this.index % 2 * 60, this.originY + Slot.slotSize / 2 + this.index / 2 * 30);
    }

    public void onTick() {
        // While the candidate grid is open, every tick goes to the page cursor and the slot state
        // machine is paused.
        if (!this.canClose) {
            this.cursor.onTick();
        } else {
            switch(this.state) {
            case 0:
                // switch between party members
                if (Input.isPressed(1280)) {
                    this.heroIndex = GameUtil.stepIndex(this.heroIndex, this.roles.length, 0);
                    // With a single member the index cannot change, so the slot reload is skipped.
                    if (this.roles.length > 1) {
                        this.refreshItems();
                    }
                    return;
                }

                if (Input.isPressed(2560)) {
                    this.heroIndex = GameUtil.stepIndex(this.heroIndex, this.roles.length, 1);
                    if (this.roles.length > 1) {
                        this.refreshItems();
                    }
                    return;
                }

                if (Input.isPressed(8192)) {
                    if (this.parentDialog != null) {
                        // The parent is made visible again before this dialog closes.
                        this.parentDialog.visible = true;
                    }

                    this.close();
                    Game.active = true;
                    if (GameManager.tutorialDone) {
                        GameManager.tutorialDone = false;
                    }
                    return;
                }

                if (Input.isPressed(20480)) {
                    // Entering slot mode always starts on slot 0 and points the tooltip at its
                    // item.
                    this.tooltip.setTarget(this.items[0].item);
                    this.state = 1;
                    this.index = 0;
                    return;
                }
                break;
            case 1:
                // moving through the equipment slots of the current member
                if (Input.isPressed(8192)) {
                    this.state = 0;
                    return;
                }

                if (Input.isPressed(2560)) {
                    this.index = GameUtil.stepIndex(this.index, this.items.length - 1, 1);
                    this.tooltip.setTarget(this.items[this.index].item);
                    return;
                }

                if (Input.isPressed(1280)) {
                    this.index = GameUtil.stepIndex(this.index, this.items.length - 1, 0);
                    this.tooltip.setTarget(this.items[this.index].item);
                    return;
                }

                if (Input.isPressed(20480)) {
                    String[] options;
                    // An empty slot offers only the first option, so onSignal can only receive 0
                    // for it.
                    if (this.items[this.index].item == null) {
                        options = new String[]{"\u88c5\u5907"};
                    } else {
                        options = new String[]{"\u88c5\u5907", "\u9576\u5d4c", "\u5378\u8f7d"};
                    }

                    ItemListMenu menu = new ItemListMenu(this, options, this.originX + this.index % 2 * 60 + Slot.slotSize, this.originY + this.index / 2 * 30, (byte)1);
                    menu.open(this);
                }
            }

        }
    }

    public final void onSignal(byte source, int option) {
        // The option number is the position in the options array built in onTick; source is not
        // used.
        switch(option) {
        case 0:
            this.tryEquip();
            break;
        case 1:
            this.tryInlay();
            break;
        case 2:
            this.tryUnequip();
        }

    }

    public final void tryEquip() {
        Slot slot = this.items[this.index];
        // A partMask of 0 means no item kind fits this slot, so a message is shown instead of the
        // grid.
        if (slot.partMask == 0) {
            GameManager.showMessage(this, "\u7981\u6b62\u4f7f\u7528\u88c5\u5907\uff01");
        } else {
            Slot[] candidates;
            if ((candidates = GameManager.itemManager.filterSlots(slot.partMask, false)).length == 0) {
                GameManager.showMessage(this, "\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u7684\u7269\u54c1\uff01");
            } else {
                // Clearing the flag sends later ticks to the cursor and makes drawTo draw the grid
                // cursor.
                this.canClose = false;
                this.cursor.setVisible(true);
                this.itemGrid.setSelection(0);
                this.itemGrid.setItems(candidates, 2, 5);
                this.itemGrid.updateTooltipPosition();
                this.pickAction = 0;
            }
        }
    }

    public final Slot getSelectedSlot() {
        return this.items[this.index];
    }

    public final void tryInlay() {
        Slot selected = this.getSelectedSlot();
        // Inlaying needs an equipped item, so an empty slot does nothing.
        if (selected.item == null) {
            return;
        }
        // Only a non-null result for flag 8 lets the inlay screen open.
        if (GameManager.itemManager.slotsWithFlag(8) == null) {
            GameManager.showMessage(this, "\u6ca1\u6709\u627e\u5230\u53ef\u9576\u5d4c\u7684\u6750\u6599\uff01");
        } else {
            (new InlayScreen(this.getSelectedSlot(), 0)).open(this);
        }
    }

    public final void tryUnequip() {
        Slot slot = this.items[this.index];
        if (slot.item == null) {
            return;
        }

        // Unequipping needs at least one free place for the item's category; at zero or below only
        // a message is shown.
        int freeCount = GameManager.itemManager.countFree(slot.item.category);
        if (freeCount <= 0) {
            GameManager.showMessage(this, "\u80cc\u5305\u5df2\u6ee1\uff0c\u4e0d\u80fd\u5378\u8f7d\uff0c\u8bf7\u6e05\u6d17\u80cc\u5305");
        } else {
            // Kept before the swap, since afterwards the equip slot no longer holds this item.
            ItemInfo removed = slot.item;
            if (this.items[this.index].swapWith(GameManager.itemManager.getSlot(GameManager.itemManager.firstEmptySlot()))) {
                // Set bonuses are rechecked only when the swap reports success, passing 0 here
                // where tick() passes 1 after equipping.
                SetEquipTable.autoEquipSet(removed, this.roles[this.heroIndex], this, 0);
                SetEquipTable.applySetBonus(this.roles[this.heroIndex], this);
            }

        }
    }

    public final void drawTo(TranslatedCanvas canvas) {
        this.backdrop.draw(canvas);
        // The head image is split into three equal columns and the member's mode picks one, so
        // mode 1 draws column 0.
        canvas.drawImageRegionAligned(GameData.loadImageAlt("uihead"),headX+headWidth/2,headY+headHeight/2,GameData.loadImageAlt("uihead").getWidth()/3,GameData.loadImageAlt("uihead").getHeight(),0,this.roles[this.heroIndex].mode-1,3);
        this.drawItems(canvas);
        this.drawStats(canvas);
        this.drawTabs(canvas);
        if (this.state == 1) {
            // Slot positions use two columns: index 3 gives column 1 and row 1.
            this.slotCursor.setPosition(this.originX + this.index % 2 * 74, this.originY + this.index / 2 * (Slot.slotSize - 1));
            this.slotCursor.draw(canvas);
        }

        if (!this.canClose) {
            this.cursor.draw(canvas);
        } else if (this.state == 1) {
            // The tooltip follows the selected row; index 3 gives originY plus half a slot plus
            // 30.
            this.tooltip.y = this.originY + Slot.slotSize / 2 + this.index / 2 * 30;
            this.tooltip.draw(canvas);
        }

    }

    public final void drawItems(TranslatedCanvas canvas) {
        // Each slot except the last is drawn; i % 2 picks the column and i / 2 the row.
        for(int i = 0; i < this.items.length-1; ++i) {
            this.items[i].draw(canvas, this.originX-Slot.slotSize/2 + i % 2 * (headWidth+Slot.slotSize+6), this.originY-Slot.slotSize/2 + i / 2 * this.rowSpacing);
        }

    }

    public final void drawStats( TranslatedCanvas canvas) {
        this.actValue = this.roles[this.heroIndex].getStat("act");
        this.defValue = this.roles[this.heroIndex].getStat("def");
        this.missValue = this.roles[this.heroIndex].getStat("miss");
        this.hitValue = this.roles[this.heroIndex].getStat("mingzhong");
        this.critValue = this.roles[this.heroIndex].getStat("baoji");
        this.resistValue = this.roles[this.heroIndex].getStat("dikang");
        this.levelValue = this.roles[this.heroIndex].getStat("level");
        this.hpValue = this.roles[this.heroIndex].getStat("hp");
        this.mpValue = this.roles[this.heroIndex].getStat("mp");
        this.energyValue = this.roles[this.heroIndex].getStat("benneng");
        this.expValue = this.roles[this.heroIndex].currentExp;
        PanelDraw.drawNumber(canvas, this.numberImage, this.levelValue, 92, 174, 3, 0);
        // The combat stats pass 1 as the last argument when negative; level, hp, mp and energy
        // always pass 0.
        PanelDraw.drawNumber(canvas, this.numberImage, this.actValue, 170, 110, 3, this.actValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.defValue, 170, 122, 3, this.defValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.missValue, 170, 136, 3, this.missValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.hitValue, 170, 149, 3, this.hitValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.critValue, 170, 161, 3, this.critValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.resistValue, 170, 175, 3, this.resistValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.hpValue, 96, 194, 3, 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.mpValue, 164, 194, 3, 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.energyValue, 96, 210, 3, 0);
        // The bar's full width stands for getExp(), and currentExp fills part of it.
        drawBar(canvas, this.barImage, 76, 230, this.expValue, this.roles[this.heroIndex].getExp(), 3);
    }

    // Draws only the filled fraction of the bar image by clipping, then restores the previous clip.
    public static final void drawBar(TranslatedCanvas canvas, Image image, int x, int y, int value, int max, int anchor) {
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        // The clip width is the filled fraction: a value of 50 out of 200 on an 80-pixel image
        // clips to 20 pixels.
        canvas.setClipRect(x, y, value * image.getWidth() / max, image.getHeight());
        canvas.drawImage(image, x, y, anchor);
        // The earlier clip is restored so later drawing is not cut to the bar.
        canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawTabs(TranslatedCanvas canvas) {
        for(int i = 0; i < this.roles.length; ++i) {
            // frames 0-2 per role type, frames 3-5 are the highlighted versions
            int frame = this.roles[i].classId == 1 ? 0 : (this.roles[i].classId == 3 ? 2 : 1);
            if (this.heroIndex == i) {
                frame += 3;
            }

            // The tab image is six equal rows; a selected member with classId 3 uses frame 5, the
            // last row.
            canvas.drawImageRegionAligned(this.tabsImage, this.tabX + i * this.tabSpacing, this.tabY, this.tabsImage.getWidth(), this.tabsImage.getHeight() / 6, 0, frame, 3);
        }

    }

    public final void tick() {
        // Acts on whatever slot is currently selected in the candidate grid opened by tryEquip.
        Slot picked = this.itemGrid.getSelectedSlot();
        switch(this.pickAction) {
        case 0:
            // For a kind 3 pick the slots are swapped and the picked slot's item, after the swap,
            // is added to the item manager.
            if (picked.kind == 3) {
                this.items[this.index].swapWith(picked);
                GameManager.itemManager.addItem(picked.item);
            } else if (picked.item.checkRequirements(this, this.roles[this.heroIndex])) {
                if (picked.swapWith(this.items[this.index])) {
                    SetEquipTable.autoEquipSet(this.items[this.index].item, this.roles[this.heroIndex], this, 1);
                    SetEquipTable.applySetBonus(this.roles[this.heroIndex], this);
                }

                this.tooltip.setTarget(this.items[this.index].item);
            } else {
                return;
            }
        // Both successful branches of case 0 fall through to here, closing the grid and giving
        // input back to the slot state machine.
        default:
            this.canClose = true;
            this.cursor.setVisible(false);
            GameManager.tutorialDone = true;
        }
    }

    public final void reset() {
        // Closes the candidate grid without equipping, giving input back to the slot state
        // machine.
        this.canClose = true;
        this.cursor.setVisible(false);
    }
}
