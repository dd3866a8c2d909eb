/*
 * An attribute that adds a multiple of a composite's values to its own values. The one-argument
 * constructor registers the attribute with its composite. updateShare caches the composite's base
 * and bonus times share, and the getters add those cached amounts. The cache is saved and restored
 * after the superclass data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScaledAttribute extends Attribute {
    private int sharedBase;
    private int sharedBonus;
    public int share;
    private CompositeAttribute composite;

    public ScaledAttribute(CompositeAttribute composite) {
        this.composite = composite;
        composite.addElement(this);
    }

    public ScaledAttribute() {
    }

    /**
     * Must be called again whenever share or the composite's values change, because the getters
     * only read the cached amounts. For example, composite base 10 and share 3 give sharedBase 30,
     * and an own base of 5 then reads as 35.
     */
    public final void updateShare() {
        this.sharedBase = this.composite.getBaseValue() * this.share;
        this.sharedBonus = this.composite.getBonusValue() * this.share;
    }

    public final int getBaseValue() {
        return super.getBaseValue() + this.sharedBase;
    }

    public final int getBonusValue() {
        return this.sharedBonus + super.getBonusValue();
    }

    /**
     * Writes the two cached shares after the superclass data, and read takes them back in the same
     * order. Neither share nor the composite is stored.
     */
    public final void write(DataOutputStream output) throws IOException {
        super.write(output);
        output.writeInt(this.sharedBase);
        output.writeInt(this.sharedBonus);
    }

    public final void read(DataInputStream input) throws IOException {
        super.read(input);
        this.sharedBase = input.readInt();
        this.sharedBonus = input.readInt();
    }
}
