package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScaledAttribute extends Attribute {
    private int offsetX;
    private int offsetY;
    public int scale2;
    private CompositeAttribute updateList;

    public ScaledAttribute(CompositeAttribute updateList) {
        this.updateList = updateList;
        updateList.addElement(this);
    }

    public ScaledAttribute() {
    }

    public final void updateOffsets() {
        this.offsetX = this.updateList.getLeft() * this.scale2;
        this.offsetY = this.updateList.getTop() * this.scale2;
    }

    public final int getLeft() {
        return super.getLeft() + this.offsetX;
    }

    public final int getTop() {
        return this.offsetY + super.getTop();
    }

    public final void write(DataOutputStream output) throws IOException {
        super.write(output);
        output.writeInt(this.offsetX);
        output.writeInt(this.offsetY);
    }

    public final void read(DataInputStream input) throws IOException {
        super.read(input);
        this.offsetX = input.readInt();
        this.offsetY = input.readInt();
    }
}
