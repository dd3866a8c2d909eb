package unnamed;

import javax.microedition.lcdui.Image;

public class ItemEquipScreen extends Dialog implements Tickable {

    private Character[] roles;
    public Slot[] items;

    private InventoryPanel itemGrid;
    public PageMoveCursor cursor;

    public int index;
    private AnimatedSprite backdrop;
    private AnimatedSprite cursor2;
    private int baseOffsetY;
    private int actValue, defValue, missValue, hitValue, critValue, resistValue, levelValue, hpValue, mpValue, energyValue, rankValue;
    private Image numberImage;
    public int originX;
    public int originY;
    private int tabCount;
    public int state;
    private Image barImage;
    private Image tabsImage;
    private int drawX;
    private int drawY;
    private int barWidth;
    private int mode;
    private int manager2;
    public SelectionCursor tooltip;
    public Dialog parent5;

    private int headX,headY,headWidth,headHeight;

    public final void setVisible(boolean visible) {
    }

    public ItemEquipScreen(Dialog parent5) {
        this.tooltip = new SelectionCursor();
        this.index = 0;
        this.backdrop = new AnimatedSprite();
        this.cursor2 = new AnimatedSprite();
        this.baseOffsetY = 21;
        this.numberImage = GameData.loadImageAlt("shuzi4");
        this.originX = 47;
        this.originY = 114;
        this.state = 0;
        this.barImage = GameUtil.loadImage("/res/ui/ex.png");
        this.tabsImage = GameUtil.loadImage("/res/ui/playername.png");
        this.drawX = 72;
        this.drawY = 88;
        this.barWidth = 48;
        Game.active = false;
        this.parent5 = parent5;
        this.initUi();
        this.tooltip.setTarget((Item)null);
    }

    private final void refreshItems() {
        this.index = 0;
        this.items = this.roles[this.mode].slots;
        this.backdrop.setFrame(this.mode + this.tabCount);
    }

    public final void initUi() {
        this.backdrop.setSprite(uiSprite);
        this.backdrop.setPosition(GameData.halfWidth, GameData.halfHeight);
        this.backdrop.setFrame(12);
        this.headX = this.backdrop.getX(0);
        this.headY = this.backdrop.getY(0);
        this.headWidth = this.backdrop.getWidth(0);
        this.headHeight = this.backdrop.getHeight(0);
        this.itemGrid = new InventoryPanel(this, 2, 5, new Slot[]{new Slot((byte)0)}, (SpellMenu)null);
        ((InventoryPanel)this.itemGrid).scrollBar = this;
        ((InventoryPanel)this.itemGrid).setBounds(this.backdrop.getX(1), this.backdrop.getY(1), this.backdrop.getWidth(1), this.backdrop.getHeight(1));
        ((InventoryPanel)this.itemGrid).setPadding(1);
        ((InventoryPanel)this.itemGrid).setSpacing(1);
        this.cursor = new PageMoveCursor(this.itemGrid);
        ((InventoryPanel)this.itemGrid).y += 10;
        this.cursor.setVisible(false);
        this.cursor.showDown = true;
        this.cursor.offsetX2 = 7;
        this.cursor.spacing = 4;
        this.cursor.showUp = true;
        this.cursor.adjust(177, 212, 0);
        this.roles = GameManager.stateManager.getHeroes();
        int roleCount = this.roles.length;
        this.tabCount = roleCount != 3 ? 12 + roleCount - 1 : 12 + roleCount;
        this.refreshItems();
        this.cursor2.setSprite(BasePanel.defaultFrame);
        this.cursor2.setFrame(0);
        this.cursor2.setPosition(this.originX + Slot.slotSize / 2 + this.index % 2 * 60, this.originY + Slot.slotSize / 2 + this.index / 2 * 30);
    }

    public void onTick() {
        if (!this.canClose) {
            this.cursor.onTick();
        } else {
            switch(this.state) {
            case 0:
                // switch between party members
                if (Input.isPressed(1280)) {
                    this.mode = GameUtil.stepIndex(this.mode, this.roles.length, 0);
                    if (this.roles.length > 1) {
                        this.refreshItems();
                    }
                    return;
                }

                if (Input.isPressed(2560)) {
                    this.mode = GameUtil.stepIndex(this.mode, this.roles.length, 1);
                    if (this.roles.length > 1) {
                        this.refreshItems();
                    }
                    return;
                }

                if (Input.isPressed(8192)) {
                    if (this.parent5 != null) {
                        this.parent5.visible = true;
                    }

                    this.close();
                    Game.active = true;
                    if (GameManager.initialized) {
                        GameManager.initialized = false;
                    }
                    return;
                }

                if (Input.isPressed(20480)) {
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
        if (slot.id == 0) {
            GameManager.showMessage(this, "\u7981\u6b62\u4f7f\u7528\u88c5\u5907\uff01");
        } else {
            Slot[] candidates;
            if ((candidates = GameManager.itemManager.filterSlots(slot.id, false)).length == 0) {
                GameManager.showMessage(this, "\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u7684\u7269\u54c1\uff01");
            } else {
                this.canClose = false;
                this.cursor.setVisible(true);
                ((InventoryPanel)this.itemGrid).setSelection(0);
                ((InventoryPanel)this.itemGrid).setItems(candidates, 2, 5);
                this.itemGrid.updateTooltipPosition();
                this.manager2 = 0;
            }
        }
    }

    public final Slot getSelectedItem() {
        return this.items[this.index];
    }

    public final void tryInlay() {
        Slot selected = this.getSelectedItem();
        if (selected.item == null) {
            return;
        }
        if (GameManager.itemManager.slotsWithFlag((byte)8) == null) {
            GameManager.showMessage(this, "\u6ca1\u6709\u627e\u5230\u53ef\u9576\u5d4c\u7684\u6750\u6599\uff01");
        } else {
            (new CraftScreen(this.getSelectedItem(), 0)).open(this);
        }
    }

    public final void tryUnequip() {
        Slot slot = this.items[this.index];
        if (slot.item == null) {
            return;
        }

        int freeCount = GameManager.itemManager.countType(slot.item.rarity);
        if (freeCount <= 0) {
            GameManager.showMessage(this, "\u80cc\u5305\u5df2\u6ee1\uff0c\u4e0d\u80fd\u5378\u8f7d\uff0c\u8bf7\u6e05\u6d17\u80cc\u5305");
        } else {
            ItemInfo removed = slot.item;
            if (this.items[this.index].swapWith(GameManager.itemManager.getSlot(GameManager.itemManager.firstEmptySlot()))) {
                SetEquipTable.autoEquipSet(removed, this.roles[this.mode], this, 0);
                SetEquipTable.applySetBonus(this.roles[this.mode], this);
            }

        }
    }

    public final void drawTo(TranslatedCanvas canvas) {
        this.backdrop.draw(canvas);
        canvas.drawImageRegionAligned(GameData.loadImageAlt("uihead"),headX+headWidth/2,headY+headHeight/2,GameData.loadImageAlt("uihead").getWidth()/3,GameData.loadImageAlt("uihead").getHeight(),0,this.roles[this.mode].mode-1,3);
        this.drawItems(canvas);
        this.drawStats(canvas);
        this.drawTabs(canvas);
        if (this.state == 1) {
            this.cursor2.setPosition(this.originX + this.index % 2 * 74, this.originY + this.index / 2 * (Slot.slotSize - 1));
            this.cursor2.draw(canvas);
        }

        if (!this.canClose) {
            this.cursor.draw(canvas);
        } else if (this.state == 1) {
            this.tooltip.y = this.originY + Slot.slotSize / 2 + this.index / 2 * 30;
            this.tooltip.draw(canvas);
        }

    }

    public final void drawItems(TranslatedCanvas canvas) {
        for(int i = 0; i < this.items.length-1; ++i) {
            this.items[i].draw(canvas, this.originX-Slot.slotSize/2 + i % 2 * (headWidth+Slot.slotSize+6), this.originY-Slot.slotSize/2 + i / 2 * this.baseOffsetY);
        }

    }

    public final void drawStats( TranslatedCanvas canvas) {
        this.actValue = this.roles[this.mode].getStat("act");
        this.defValue = this.roles[this.mode].getStat("def");
        this.missValue = this.roles[this.mode].getStat("miss");
        this.hitValue = this.roles[this.mode].getStat("mingzhong");
        this.critValue = this.roles[this.mode].getStat("baoji");
        this.resistValue = this.roles[this.mode].getStat("dikang");
        this.levelValue = this.roles[this.mode].getStat("level");
        this.hpValue = this.roles[this.mode].getStat("hp");
        this.mpValue = this.roles[this.mode].getStat("mp");
        this.energyValue = this.roles[this.mode].getStat("benneng");
        this.rankValue = this.roles[this.mode].currentExp;
        PanelDraw.drawNumber(canvas, this.numberImage, this.levelValue, 92, 174, 3, 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.actValue, 170, 110, 3, this.actValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.defValue, 170, 122, 3, this.defValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.missValue, 170, 136, 3, this.missValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.hitValue, 170, 149, 3, this.hitValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.critValue, 170, 161, 3, this.critValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.resistValue, 170, 175, 3, this.resistValue < 0 ? 1 : 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.hpValue, 96, 194, 3, 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.mpValue, 164, 194, 3, 0);
        PanelDraw.drawNumber(canvas, this.numberImage, this.energyValue, 96, 210, 3, 0);
        drawBar(canvas, this.barImage, 76, 230, this.rankValue, this.roles[this.mode].getExp(), 3);
    }

    // Draws only the filled fraction of the bar image by clipping, then restores the previous clip.
    public static final void drawBar(TranslatedCanvas canvas, Image image, int x, int y, int value, int max, int anchor) {
        int clipX = canvas.getOriginX();
        int clipY = canvas.getOriginY();
        int clipWidth = canvas.getWidth();
        int clipHeight = canvas.getHeight();
        canvas.setClipRect(x, y, value * image.getWidth() / max, image.getHeight());
        canvas.drawImage(image, x, y, anchor);
        canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawTabs(TranslatedCanvas canvas) {
        for(int i = 0; i < this.roles.length; ++i) {
            // frames 0-2 per role type, frames 3-5 are the highlighted versions
            int frame = this.roles[i].cmpBase == 1 ? 0 : (this.roles[i].cmpBase == 3 ? 2 : 1);
            if (this.mode == i) {
                frame += 3;
            }

            canvas.drawImageRegionAligned(this.tabsImage, this.drawX + i * this.barWidth, this.drawY, this.tabsImage.getWidth(), this.tabsImage.getHeight() / 6, 0, frame, 3);
        }

    }

    public final void tick() {
        Slot picked = this.itemGrid.getSelectedSlot();
        switch(this.manager2) {
        case 0:
            if (picked.kind == 3) {
                this.items[this.index].swapWith(picked);
                GameManager.itemManager.addItem(picked.item);
            } else if (picked.item.checkRequirements(this, this.roles[this.mode])) {
                if (picked.swapWith(this.items[this.index])) {
                    SetEquipTable.autoEquipSet(this.items[this.index].item, this.roles[this.mode], this, 1);
                    SetEquipTable.applySetBonus(this.roles[this.mode], this);
                }

                this.tooltip.setTarget(this.items[this.index].item);
            } else {
                return;
            }
        default:
            this.canClose = true;
            this.cursor.setVisible(false);
            GameManager.initialized = true;
        }
    }

    public final void reset() {
        this.canClose = true;
        this.cursor.setVisible(false);
    }
}
