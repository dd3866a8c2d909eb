/*
 * Holds one objective of a Quest, of one of four types: 1 counts an item, 2 counts monster ids, 3
 * is a talk option placed on an Npc, 4 is a TriggerZone placed on the map. read parses the
 * definition, activate and reset attach or detach the Npc option or zone, and onAction moves
 * progress forward and calls owner.checkProgress once the step is done. writeState and
 * restoreState save done, plus progress for types 1 and 2, and need questType already set by read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestStep extends ActionItem {
    public byte questType;
    private short npcId;
    private Quest owner;
    private TriggerZone zone;
    private String label;
    public boolean done;
    public short objectId; // 物品id / 怪物id; 类型3为对话id
    /**
     * goal and progress are used only by types 1 and 2.
     */
    private short goal;
    private short progress;

    public QuestStep(final Quest owner) {
        this.owner = owner;
        this.style = 1;
    }

    /**
     * Per type: 1 and 2 read a short id and a short goal; 3 reads two UTF strings, the npc id and
     * the dialog id; 4 reads UTF text, the map id, four bounds shorts and the script id.
     */
    public final void read(final DataInputStream dataInputStream) throws IOException {
        this.questType = dataInputStream.readByte();
        switch (this.questType) {
            case 1: {
                this.objectId = dataInputStream.readShort();
                this.goal = dataInputStream.readShort();
                // For types 1 and 2 the text is the item's or monster's name, and the label is
                // built from progress.
                this.text = Inventory.findItem(this.objectId).name;
                this.refreshLabel();
                return;
            }
            case 2: {
                this.objectId = dataInputStream.readShort();
                this.goal = dataInputStream.readShort();
                this.text = GameManager.heroConfig.getName(this.objectId);
                this.refreshLabel();
                return;
            }
            case 3: {
                this.iconIndex = 3;
                this.text = dataInputStream.readUTF();
                this.label = dataInputStream.readUTF();
                this.npcId = dataInputStream.readShort();
                this.objectId = dataInputStream.readShort();
                // Types 3 and 4 get a fixed label with an ASCII colon; refreshLabel uses a
                // full-width one.
                this.label = new StringBuffer().append("目标:").append(this.label).toString();
                break;
            }
            case 4: {
                this.text = dataInputStream.readUTF();
                (this.zone = new TriggerZone(this, true)).active = false;
                this.zone.mapId = dataInputStream.readShort();
                this.zone.bounds.set(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort());
                this.zone.scriptId = dataInputStream.readShort();
                this.label = new StringBuffer().append("目标:").append(this.text).toString();
                break;
            }
        }
    }

    public final void writeState(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(this.done);
        switch (this.questType) {
            case 1:
            case 2: {
                // Only the count types write progress after the done flag; restoreState must read
                // back the same layout.
                dataOutputStream.writeShort(this.progress);
            }
        }
    }

    public final void restoreState(final DataInputStream dataInputStream) throws IOException {
        this.done = dataInputStream.readBoolean();
        switch (this.questType) {
            case 1:
            case 2: {
                this.progress = dataInputStream.readShort();
                this.refreshLabel();
                break;
            }
        }
    }

    public final void onAction(final Object o) {
        if (this.done) {
            return;
        }
        switch (this.questType) {
            case 1: {
                final String[] splitString;
                // The data is "id|count": with objectId 105, "105|3" adds 3, while another id adds
                // nothing but still re-checks the goal.
                if (Integer.parseInt((splitString = GameUtil.splitString(o.toString(), '|'))[0]) == this.objectId) {
                    this.progress += Integer.parseInt(splitString[1]);
                }
                if (this.progress >= this.goal) {
                    this.done = true;
                    this.owner.checkProgress();
                }
                this.refreshLabel();
                return;
            }
            case 2: {
                // Each matching id in the array counts once, so [7, 9, 7] with objectId 7 adds 2.
                final int[] array = (int[])o;
                for (int i = 0; i < array.length; ++i) {
                    if (this.objectId == array[i]) {
                        ++this.progress;
                    }
                }
                if (this.progress >= this.goal) {
                    this.done = true;
                    this.owner.checkProgress();
                }
                this.refreshLabel();
                return;
            }
            case 3: {
                // A talk step finishes on its first use; it removes itself from the Npc, so the
                // option disappears before its dialog is shown.
                this.done = true;
                this.owner.checkProgress();
                ((Npc)Input.gameManager.findUnit(this.npcId)).unregister(this);
                Input.gameManager.showDialogText(this.objectId, "miss");
                break;
            }
            case 4: {
                this.done = true;
                // The zone is taken off the map before the owner re-checks the quest.
                Input.gameManager.removeZone(this.zone);
                this.owner.checkProgress();
                return;
            }
        }
    }

    /**
     * Clears progress and detaches the Npc option or map zone, so the step can be activated again
     * from scratch.
     */
    public final void reset() {
        this.done = false;
        this.progress = 0;
        switch (this.questType) {
            case 3: {
                ((Npc)Input.gameManager.findUnit(this.npcId)).unregister(this);
                return;
            }
            case 4: {
                Input.gameManager.removeZone(this.zone);
                break;
            }
        }
    }

    public final void activate() {
        // A finished step is not put back on the Npc or the map.
        if (this.done) {
            return;
        }
        switch (this.questType) {
            case 3: {
                ((Npc)Input.gameManager.findUnit(this.npcId)).register(this);
                return;
            }
            case 4: {
                Input.gameManager.addZone(this.zone);
                break;
            }
        }
    }

    public final void drawLabel(final TranslatedCanvas translatedCanvas, final int x, final int y) {
        // Done steps are drawn in yellow (0xFFFF00), others in white (0xFFFFFF).
        translatedCanvas.setColor(this.done ? 16776960 : 16777215);
        translatedCanvas.drawString(this.label, x, y, 0);
    }

    private final void refreshLabel() {
        // With progress 3 and goal 10, the label reads "目标：" + text + "(3/10)".
        this.label = new StringBuffer().append("目标：").append(this.text).append("(").append(this.progress).append("/").append(this.goal).append(")").toString();
    }
}
