package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TriggerZone implements Triggerable {
    public final Rect bounds = new Rect();
    public boolean active = true;
    public short tileX;
    public short tileY;
    public byte kind = 1;
    public short mapId;
    private ActionItem owner;
    private boolean showMiss;

    public TriggerZone() {
    }

    public TriggerZone(ActionItem owner, boolean showMiss) {
        this.owner = owner;
        this.showMiss = showMiss;
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeShort(this.mapId);
        out.writeShort(this.tileX);
        out.writeShort(this.tileY);
        out.writeByte(this.kind);
        out.writeShort(this.bounds.x);
        out.writeShort(this.bounds.y);
        out.writeShort(this.bounds.width);
        out.writeShort(this.bounds.height);
    }

    public final void load(DataInputStream in) throws IOException {
        this.mapId = in.readShort();
        this.tileX = in.readShort();
        this.tileY = in.readShort();
        this.kind = in.readByte();
        this.bounds.set(in.readShort(), in.readShort(), in.readShort(), in.readShort());
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final void trigger() {
        if (kind == 1) {
            Input.gameManager.removeEffect(this);
        }

        if (this.owner != null) {
            this.owner.onAction(null);
        }

        if (this.showMiss) {
            Input.gameManager.showDialogText(this.tileY, "miss");
        } else {
            Input.gameManager.showDialog(this.tileY);
        }
    }
}
