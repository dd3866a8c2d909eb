/*
 * Runs the bag tutorial as an inventory screen the player cannot close. The cursor is ticked until
 * GameManager.tutorialDone is raised. After that, a frame countdown closes the screen and hands
 * control back.
 */
package unnamed;

public final class BagTutorial extends InventoryScreen
{
    private int frames;

    public BagTutorial(final GameScript script, final SpellMenu menu, final Dialog parent, final boolean inBattle) {
        super(menu, parent, inBattle);
        this.frames = 0;
    }

    public final void setup() {
        this.buildLayout();
        this.canClose = false;
        this.cursor.setVisible(true);
    }

    public final void onTick() {
        if (GameManager.tutorialDone) {
            ++this.frames;
            // frames > 10 first holds on the 11th tick after the flag is seen, so the screen stays
            // up for 11 ticks.
            if (this.frames > 10) {
                this.close();
                Game.active = true;
                GameManager.tutorialDone = false;
            }
        }
        else {
            this.cursor.onTick();
        }
    }

    @Override
    public final void createGrid() {
        this.grid = new ItemMenu(this,this, 5, 5, this.slots,this.spellMenu);
    }
}
