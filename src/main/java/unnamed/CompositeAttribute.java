package unnamed;

import java.util.Vector;

public final class CompositeAttribute extends Attribute {
    public Vector elements;

    public CompositeAttribute() {
        this.elements = new Vector(2, 1);
    }

    public final void addElement(final ScaledAttribute scaledSprite) {
        this.elements.addElement(scaledSprite);
        scaledSprite.updateOffsets();
    }

    public final void onLayout() {
        for (int i = 0; i < this.elements.size(); ++i) {
            ((ScaledAttribute) this.elements.elementAt(i)).updateOffsets();
        }
    }
}
