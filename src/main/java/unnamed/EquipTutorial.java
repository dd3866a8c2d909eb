/*
 * Plays the equip tutorial on an item equip screen. A stage counter advances once per tick, with a
 * 300 ms pause. It first points the tooltip at the first item, then opens a one-option equip menu.
 * That menu's own phase counter closes it and sends the choice to its listener on its second tick.
 * Once GameManager.tutorialDone is raised, a tick countdown closes the screen and clears the flag.
 */
package unnamed;

public final class EquipTutorial extends ItemEquipScreen
{
    private int ticks;

    private int stage;

    public EquipTutorial(final GameScript script, final Dialog parent) {
        super(parent);
        this.ticks = 0;
        this.stage = 0;
    }

    public final void onTick() {
        if (GameManager.tutorialDone) {
            ++this.ticks;
            // Fires on the 29th tick after the flag is seen.
            if (this.ticks > 28) {
                Game.active = true;
                this.close();
                GameManager.tutorialDone = false;
            }
        }
        else {
            this.runAction();
            // The cursor is made visible before it is ticked, so it shows on every tick even if
            // the screen hid it.
            if (!this.cursor.visible) {
                this.cursor.setVisible(true);
            }
            this.cursor.tickIfVisible();
        }
    }

    public final void runAction() {
        try {
            switch (this.stage) {
                case 0: {
                    this.tooltip.setTarget(this.items[0].item);
                    this.state = 1;
                    this.index = 0;
                    break;
                }
                case 1: {
                    // With index 0 set at stage 0, the menu sits at originX + Slot.slotSize,
                    // originY. The index % 2 and index / 2 terms would place cell n in two
                    // columns, 60 px apart across and 30 px apart down.
                    new ItemListMenu(this, new String[] { "装备" }, this.originX + this.index % 2 * 60 + Slot.slotSize,
                            this.originY + this.index / 2 * 30, (byte)1) {private int phase;

                        public final void onTick() {
                            this.runPhase();
                        }

                        public final void runPhase() {
                            try {
                                switch (this.phase) {
                                    case 1: {
                                        this.close();
                                        Game.active = true;
                                        listener.onSignal(mode, selectedIndex) ;
                                        break;
                                    }
                                }
                                ++this.phase;
                                Thread.sleep(300L);
                                return;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }.open(this);
                    break;
                }
            }
            ++this.stage;
            Thread.sleep(300L);
        }catch (InterruptedException e) {
            e.printStackTrace(); }
    }
}
