/*
 * Plays the barrier tutorial on its own. Opening the screen unlocks barriers. Each tick advances a
 * stage counter that opens a two-option menu once and then closes the screen. The menu steps its
 * own phase on each of its ticks: it moves the highlight from the first option to the second, then
 * sends that choice to its listener as if the player had picked it. Both levels pause the ticking
 * thread with Thread.sleep between steps, which slows the demo down.
 */
package unnamed;

public final class BarrierTutorial extends BarrierScreen
{
    private int stage;

    public BarrierTutorial(final GameScript script, final Dialog parent) {
        super(parent);
        this.stage = 0;
        unlocked = true; // 结界教学后结界开通
    }

    public final void onTick() {
        this.runStage();
    }

    public final void runStage() {
        try {
            // stage is bumped at the end of every call, so every call after the first closes this
            // screen.
            if (this.stage > 0) {
                this.close();
                Game.active = true;
            }
            switch (this.stage) {
                case 0: {
                    new ItemListMenu(this, new String[] {"升级", "使用" },
                            93,
                            102,
                            (byte)1) {
                        private int phase = 0;

                        public final void onTick() {
                            // Phase 3 is reached only after the choice was sent at phase 2, so
                            // this tick closes the menu. runPhase still runs afterwards and only
                            // bumps the phase.
                            if (this.phase > 2) {
                                Game.active = true;
                                this.close();
                            }
                            this.runPhase();
                        }

                        public final void runPhase() {
                            try {
                                switch (this.phase) {
                                    case 0: {
                                        this.selectedIndex = 0;
                                        break;
                                    }
                                    case 1: {
                                        this.selectedIndex = 1;
                                        break;
                                    }
                                    case 2: {
                                        this.close();
                                        listener.onSignal(mode, selectedIndex);
                                        break;
                                    }
                                }
                                ++this.phase;
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.open(this);
                }
                default: {}
            }
            ++this.stage;
            Thread.sleep(200L);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
