/*
 * Talk menu for an NPC. The constructor lays out the NPC's wrapped label as a header, with a
 * scrolling list of its action items below. onTick closes the menu, or closes it and runs the
 * chosen item. drawTo paints the frame, icon, label and list.
 */
package unnamed;

import java.util.Vector;

public final class TalkMenu extends Dialog {
    private Npc npc;
    private Vector items;
    private ListView scroller;

    public TalkMenu(Npc npc) {
        this.npc = npc;
        this.setBounds(35, 74, 173, 190);
        this.items = npc.getItems();
        // Header height is the wrapped label lines times the font height, plus 10. For example, 2
        // lines of height 12 give 34, and a height of 190 then leaves 190 - 34 + 1 = 157 for the
        // list.
        int headerHeight = GameUtil.countWrappedLines(npc.label, this.width) * GameUtil.fontHeight + 10;
        int listHeight = this.height - headerHeight + 1;
        // No ListView is made for an empty item list, so later uses of scroller are guarded by a
        // size check.
        if (this.items.size() > 0) {
            this.scroller = new ListView(this.items, this.width + 1, listHeight);
            this.scroller.setPosition(this.x, this.y + headerHeight);
        }
    }

    public final void onTick() {
        super.onTick();
        if (Input.isPressed(2048)) {
            this.close();
        }

        // these scenes always show the list, even with a single entry
        if (this.items != null && this.items.size() == 1 && this.npc.slot != 84 && this.npc.slot != 95 && this.npc.slot != 129 && this.npc.slot != 152 && this.npc.slot != 156) {
            // With exactly one item and an NPC slot outside the listed ones, the menu closes and
            // runs that item at once, without waiting for a key.
            ActionItem item = (ActionItem)this.items.elementAt(0);
            this.close();
            item.onAction(null);
        }

        // onHide sets items to null, hence the null checks before each use in this method.
        if (this.items != null && this.items.size() > 0) {
            this.scroller.onTick();
            if (Input.isPressed(20480)) {
                // The selected row index picks the item, and the menu closes before the item's
                // action runs.
                ActionItem item = (ActionItem)this.items.elementAt(this.scroller.selected);
                this.close();
                item.onAction(null);
            }
        }

    }

    public final void onHide() {
        this.items = null;
        this.scroller = null;
    }

    public final void drawTo(TranslatedCanvas canvas) {
        PanelDraw.drawDefaultFrame(canvas);
        canvas.setColor(16777215);
        canvas.drawString("返回", PanelDraw.offsetX + 176 - 3, PanelDraw.offsetY + 2 + 208, 40);
        int centerX = GameData.halfWidth;
        canvas.setColor(16777215);
        canvas.drawImage(this.npc.getIcon(), centerX, 59, 17);
        canvas.drawWrappedText(this.npc.label, this.x, this.y + 5, this.width);
        if (this.items.size() > 0) {
            this.scroller.drawTo(canvas);
        }

    }
}
