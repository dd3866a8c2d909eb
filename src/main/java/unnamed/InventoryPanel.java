/*
 * Shows a grid of item slots with a tooltip that follows the selection. A confirm (activate) on a
 * slot turns into an action that depends on how the panel was set up. With a pickHandler, activate
 * and key 8192 go to that handler. With a SpellMenu, the item is handed to the battle menu, one
 * charge is taken and the owner dialog closes. Otherwise a context menu opens, with options taken
 * from the item category and its tradeFlags bits. Slots are held by reference, so consuming an
 * item changes the caller's Slot objects.
 */
package unnamed;

public class InventoryPanel extends BasePanel {
    private Slot[] items;
    private ItemTooltip cursor = new ItemTooltip();
    private SpellMenu spellMenu;
    /**
     * When set, activate calls its tick and key 8192 calls its reset, in place of the usual item
     * handling.
     */
    public Tickable pickHandler;
    public Dialog owner;

    public InventoryPanel(final Dialog dialog, final int columns, final int rows, final Slot[] items, final SpellMenu spellMenu) {
        // setItems must run before the tooltip is targeted, since cellCount and the selection
        // depend on it. With no slots the tooltip stays empty.
        this.setItems(items, columns, rows);
        this.owner = dialog;
        this.spellMenu = spellMenu;
        if (this.cellCount > 0) {
            this.cursor.setTarget(this.getSelectedSlot().item);
        }
    }

    //获取角色名字列表
    public final String[] getHeroNames() {
        final Character[] characters = GameManager.party.getHeroes();
        final String[] array = new String[characters.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = characters[i].getName();
        }
        return array;
    }

    public final void useItem(final int index) {
        final Character[] characters = GameManager.party.getHeroes();
        final Character character = characters[index];
        character.equipItem(this.getSelectedSlot().item);

        // A stack with 3 charges drops to 2. At 1 or less the slot is emptied instead, which
        // happens only after equipItem has received the item.
        if (this.getSelectedSlot().item.charges > 1) {
            --this.getSelectedSlot().item.charges;
        }
        else {
            this.getSelectedSlot().item = null;
        }
        GameManager.showMessage(Input.gameManager.topScreen(), "使用成功");
    }

    public final void refreshCursor() {
        this.cursor.setTarget(this.getSelectedSlot().item);
    }

    public final void setItems(final Slot[] slots, final int columns, final int rows) {
        this.items = slots;
        this.cellCount = slots.length;
        this.setGridSize(columns, rows);
        // 按每行格数计算总行数
        int rowCount;
        // Ceiling division: 7 slots in 5 columns give 7 / 5 + 1 = 2 rows, and 10 slots give
        // exactly 2.
        if (this.cellCount % this.columns == 0) {
            rowCount = this.cellCount / this.columns;
        }
        else {
            rowCount = this.cellCount / this.columns + 1;
        }
        // Fewer slots than columns shrinks the grid to one row of cellCount columns, e.g. 3 slots
        // in 5 columns become 3 columns. rowCount was computed with the old width, and maxScroll
        // is left unchanged.
        if (this.cellCount < this.columns) {
            this.columns = this.cellCount;
            this.visibleRows = 1;
        }
        else {
            // The scroll range is the rows that do not fit: 4 rows with 3 visible allow a scroll
            // of 1. It is clamped to 0 when all rows fit.
            this.maxScroll = rowCount - this.visibleRows;
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }
        }
        if (rowCount < this.visibleRows) {
            this.visibleRows = rowCount;
        }
    }

    public final void setVisible(final boolean b) {
        super.setVisible(b);
    }

    public final void drawTo(final TranslatedCanvas canvas) {
        super.drawTo(canvas);
    }

    public void onTick() {
        // Key 8192 is checked before the empty-grid return, so the panel can be dismissed even
        // with no slots. Without a pickHandler, it hands closing back to the owner and resets the
        // selection to the first cell.
        if (Input.isPressed(8192)) {
            if (this.pickHandler != null) {
                this.pickHandler.reset();
            }
            else {
                this.owner.canClose = true;
                this.setVisible(false);
                this.setSelection(0);
            }
        }
        if (this.cellCount <= 0) {
            return;
        }
        super.onTick();
    }

    public final void activate() {
        // Nothing happens on an empty grid. Otherwise pickHandler takes precedence over the
        // SpellMenu, which takes precedence over the field menus.
        if (this.cellCount <= 0) {
            return;
        }
        if (this.pickHandler != null) {
            this.pickHandler.tick();
        } else if (this.spellMenu != null) {
            // In battle, an empty slot returns the spell menu to state 1 and closes the dialog
            // without a choice.
            if (this.getSelectedSlot().item == null) {
                this.spellMenu.state = 1;
                this.owner.close();
            } else {
                // battleFlag 1 blocks use in battle here, but in the field menu below it is what
                // enables the 使用 option.
                if (this.getSelectedSlot().item.battleFlag == 1) {
                    GameManager.showMessage(this.owner, "此物品无法在战斗中使用!");
                    return;
                }
                // The battle menu gets a copy while chosenItem keeps the slot's own item. The
                // charge is taken after both, so chosenItem stays set even if the slot is emptied.
                this.spellMenu.confirmSpell(this.getSelectedSlot().item.copy(), this.getSelectedIndex());
                this.spellMenu.activeUnit.chosenItem = this.getSelectedSlot().item;
                if (this.getSelectedSlot().item.charges > 1) {
                    --this.getSelectedSlot().item.charges;
                } else {
                    this.getSelectedSlot().item = null;
                }
                this.owner.close();
            }
        } else {
            if (this.getSelectedSlot().item == null) {
                return;
            }
            // Category 2 always offers 装备 and 镶嵌; tradeFlags bit 0x2 adds 出售 and bit 0x1 adds 丢弃.
            // The last byte differs for each option set, and the tutorial menus pass it back as
            // mode through listener.onSignal.
            switch (this.getSelectedSlot().item.category) {
                case 2:
                    if ((this.getSelectedSlot().item.tradeFlags & 0x2) != 0x0 && (this.getSelectedSlot().item.tradeFlags & 0x1) != 0x0) {
                        // Menus open 10 px right of the selected cell's right edge and 10 px below
                        // its top, e.g. column 2 gives originX + 3 * slotSize + 10.
                        new ItemListMenu(this, new String[]{"装备", "出售", "镶嵌", "丢弃"},
                                this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                this.originY + this.row * Slot.slotSize + 10, (byte) 1).open(this);
                        break;
                    }
                    if ((this.getSelectedSlot().item.tradeFlags & 0x1) != 0x0) {
                        new ItemListMenu(this, new String[]{"装备", "镶嵌", "丢弃"},
                                this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                this.originY + this.row * Slot.slotSize + 10, (byte) -1).open(this);
                        break;
                    }
                    if ((this.getSelectedSlot().item.tradeFlags & 0x2) != 0x0) {
                        new ItemListMenu(this, new String[]{"装备", "镶嵌", "出售"},
                                this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                this.originY + this.row * Slot.slotSize + 10, (byte) -2).open(this);
                        break;
                    }
                    new ItemListMenu(this, new String[]{"装备", "镶嵌"},
                            this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                            this.originY + this.row * Slot.slotSize + 10, (byte) -10).open(this);
                    break;
                case 4:
                case 8:
                case 16:
                    // Categories 4, 8 and 16 offer 使用 only when battleFlag is 1, plus 出售 for bit
                    // 0x2 and 丢弃 for bit 0x1. With neither bit set, no menu opens in either
                    // branch.
                    if (this.getSelectedSlot().item.battleFlag == 1) {
                        if ((this.getSelectedSlot().item.tradeFlags & 0x2) != 0x0 && (this.getSelectedSlot().item.tradeFlags & 0x1) != 0x0) {
                            new ItemListMenu(this, new String[]{"使用", "出售", "丢弃"},
                                    this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                    this.originY + this.row * Slot.slotSize + 10, (byte) -4).open(this);
                            break;
                        }
                        if ((this.getSelectedSlot().item.tradeFlags & 0x2) != 0x0) {
                            new ItemListMenu(this, new String[]{"使用", "出售"},
                                    this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                    this.originY + this.row * Slot.slotSize + 10, (byte) -5).open(this);
                            break;
                        }
                        if ((this.getSelectedSlot().item.tradeFlags & 0x1) != 0x0) {
                            new ItemListMenu(this, new String[]{"使用", "丢弃"},
                                    this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                    this.originY + this.row * Slot.slotSize + 10, (byte) -6).open(this);
                            break;
                        }
                        break;
                    }
                    else {
                        if ((this.getSelectedSlot().item.tradeFlags & 0x2) != 0x0 && (this.getSelectedSlot().item.tradeFlags & 0x1) != 0x0) {
                            new ItemListMenu(this, new String[]{"出售", "丢弃"},
                                    this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                    this.originY + this.row * Slot.slotSize + 10, (byte) -7).open(this);
                            break;
                        }
                        if ((this.getSelectedSlot().item.tradeFlags & 0x2) != 0x0) {
                            new ItemListMenu(this, new String[]{"出售"},
                                    this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                    this.originY + this.row * Slot.slotSize + 10, (byte) -8).open(this);
                            break;
                        }
                        if ((this.getSelectedSlot().item.tradeFlags & 0x1) != 0x0) {
                            new ItemListMenu(this, new String[]{"丢弃"},
                                    this.originX + this.column * Slot.slotSize + Slot.slotSize + 10,
                                    this.originY + this.row * Slot.slotSize + 10, (byte) -9).open(this);
                            break;
                        }
                        break;
                    }
                default: {}
            }
        }
    }

    @Override
    public final void updateCursorItem() {
        if (this.cellCount <= 0) {
            return;
        }
        this.cursor.setTarget(this.getSelectedSlot().item);
        this.updateTooltipPosition();
    }

    public final void updateTooltipPosition() {
        if (this.cursor == null) {
            return;
        }
        // Places the tooltip just below the selected row. With slotSize 24, gapY 4 and originY 20,
        // row 1 starts at y = 2 * 28 + 20 = 76.
        this.cursor.y = (this.row + 1) * (Slot.slotSize + this.gapY) + this.originY;
        // When the bottom would pass the screen, the tooltip flips above the row. With
        // screenHeight 240 and height 102, row 4 would span 160 to 262, so it moves to 4 * 28 + 20
        // - 102 = 30.
        if (this.cursor.y + this.cursor.height > GameData.screenHeight) {
            this.cursor.y = this.row * (Slot.slotSize + this.gapY) + this.originY - this.cursor.height;
        }
    }

    public final boolean handleKey(final int key) {
        // Keys 1024 and 2048 are forwarded to the owner with the current row; any other key
        // reports unhandled.
        switch (key) {
            case 1024: {
                return this.owner.onMouseDown(this.row, 0);
            }
            case 2048: {
                return this.owner.onMouseUp(this.row, 0);
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public final void draw(final TranslatedCanvas canvas, final int x, final int y) {
        if (this.cellCount <= 0) {
            return;
        }
        super.draw(canvas, x, y);
        // The tooltip is re-synced each frame because an item can be used up without a selection
        // change. equals avoids calling setTarget, and so resetting the item scroll, while the
        // same item stays selected.
        if (this.getSelectedSlot().item == null) {
            if (this.cursor.target != null) {
                this.cursor.setTarget(null);
            }
        }
        else if (this.cursor.target == null) {
            this.cursor.setTarget(this.getSelectedSlot().item);
        }
        else if (!this.cursor.target.equals(this.getSelectedSlot().item)) {
            this.cursor.setTarget(this.getSelectedSlot().item);
        }
        this.cursor.draw(canvas);
    }

    public final Slot getSelectedSlot() {
        final int selectedIndex;
        // Returns null when there is no selection (-1) or the index lies past the slot array.
        if ((selectedIndex = this.getSelectedIndex()) == -1 || selectedIndex >= this.items.length) {
            return null;
        }
        return this.items[this.getSelectedIndex()];
    }

    @Override
    public final void drawItem(final TranslatedCanvas canvas, final int index, final int x, final int y) {
        (this.items[index]).draw(canvas, x, y);
    }
}
