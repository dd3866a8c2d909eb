/*
 * Groups ScaledAttribute parts under one attribute and keeps each part's share current, both when
 * the part is added and whenever onChange runs.
 */
package unnamed;

import java.util.Vector;

public final class CompositeAttribute extends Attribute {
    public Vector elements;

    public CompositeAttribute() {
        this.elements = new Vector(2, 1);
    }

    public final void addElement(final ScaledAttribute part) {
        this.elements.addElement(part);
        // The share is recomputed right away, so a part added after earlier changes does not wait
        // for the next onChange.
        part.updateShare();
    }

    public final void onChange() {
        for (int i = 0; i < this.elements.size(); ++i) {
            ((ScaledAttribute) this.elements.elementAt(i)).updateShare();
        }
    }
}
