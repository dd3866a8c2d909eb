/*
 * Describes a rectangular map zone that runs a script when triggered and can be written to and
 * read back from a data stream. trigger removes zones of kind 1 from the game manager, notifies
 * the owning ActionItem if one is set, and then starts the dialog for scriptId. The no-argument
 * constructor leaves owner null and questScript false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TriggerZone implements Triggerable {
    public final Rect bounds = new Rect();
    public boolean active = true;
    public short mapId;
    public short scriptId;
    public byte kind = 1;
    public short zoneId;
    private ActionItem owner;
    private boolean questScript;

    public TriggerZone() {
    }

    public TriggerZone(ActionItem owner, boolean questScript) {
        this.owner = owner;
        this.questScript = questScript;
    }

    public final void save(DataOutputStream out) throws IOException {
        // save and load use the same field order, every field a short except kind, which is a
        // byte; bounds values are cut to 16 bits.
        out.writeShort(this.zoneId);
        out.writeShort(this.mapId);
        out.writeShort(this.scriptId);
        out.writeByte(this.kind);
        out.writeShort(this.bounds.x);
        out.writeShort(this.bounds.y);
        out.writeShort(this.bounds.width);
        out.writeShort(this.bounds.height);
    }

    public final void load(DataInputStream in) throws IOException {
        this.zoneId = in.readShort();
        this.mapId = in.readShort();
        this.scriptId = in.readShort();
        this.kind = in.readByte();
        this.bounds.set(in.readShort(), in.readShort(), in.readShort(), in.readShort());
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final void trigger() {
        if (kind == 1) {
            Input.gameManager.removeZone(this);
        }

        if (this.owner != null) {
            this.owner.onAction(null);
        }

        // Quest-script zones show dialog text with the key "miss"; other zones open the dialog by
        // id.
        if (this.questScript) {
            Input.gameManager.showDialogText(this.scriptId, "miss");
        } else {
            Input.gameManager.showDialog(this.scriptId);
        }
    }
}
