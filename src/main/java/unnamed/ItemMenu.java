/*
 * An item grid panel whose action menu drives its own selection on a timer instead of reading
 * input. onSignal then opens an inlay screen for the selected slot when the item manager has slots
 * flagged 8, and otherwise shows a message.
 */
package unnamed;

public final class ItemMenu extends InventoryPanel {

    public ItemMenu(Widget handler, Dialog dialog, int columns, int rows, Slot[] slots, SpellMenu spellMenu) {
        super(dialog, columns, rows, slots, spellMenu);
    }

    public final void openMenu() {
        String[] names = { "装备", "出售", "镶嵌", "丢弃" };
        // The menu is anchored to the right of the cursor cell. For example, originX 20, column 2
        // and slotSize 24 give 20+48+24+10=102.
        int centerX = originX + column * Slot.slotSize + Slot.slotSize + 10;
        int centerY = originY + row * Slot.slotSize + 10;
        ItemListMenu dialog = new ItemListMenu(this, names, centerX, centerY, (byte) 1) {
            private int step = 0;
            @Override
            public void onTick() {
                // step goes up once per tick in applySelection. Steps 0 to 2 select entries 0 to
                // 2. Step 3 closes the menu and passes mode and selectedIndex 2 to the listener,
                // so the panel receives the inlay entry. Each tick blocks its thread for 300 ms.
                if (step > 3) {
                    close();
                }
                applySelection();
            }

            public final void applySelection() {
                try {
                    switch (step) {
                        case 0:
                            selectedIndex = 0;
                            break;
                        case 1:
                            selectedIndex = 1;
                            break;
                        case 2:
                            selectedIndex = 2;
                            break;
                        case 3:
                            close();
                            listener.onSignal(this.mode, selectedIndex);
                            break;
                        default:
                            break;
                    }
                    step++;
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

         dialog.open(this);
    }

    @Override
    public final void onSignal(byte action, int data) {
        // A non-null result means inlay materials exist.
        Slot[] items = GameManager.itemManager.slotsWithFlag(8);
        if (items != null) {
            // 有可镶嵌的材料时打开镶嵌界面
            InlayScreen screen = new InlayScreen(getSelectedSlot(), 1) {
                private int tickCount = 0;
                private int state;
                @Override
                public void onTick() {
                    step();
                    cursor.onTick();
                    if (state > 0) {
                        GameManager.tutorialDone = true;
                        tickCount++;
                        if (tickCount > 3) {
                            close();
                        }
                    }
                }

                /**
                 * 开始步骤
                 */
                public final void start() {
                    state = 1;
                }

                public final void step(){
                    try {
                        switch (state) {
                            case 0:
                                canClose = false;
                                cursor.setVisible(true);
                                slotGrid.setSelection(0);
                                break;
                            default:
                                break;
                        }
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            screen.open(this);

        } else {
            // 没有可镶嵌的材料
            GameManager.showMessage(Input.gameManager.topScreen(), "找不到可镶嵌的材料");
        }
    }
}
