package unnamed;

import java.util.Vector;

public final class UpdateList extends Widget {
    public Vector elements;

    public UpdateList() {
        this.elements = new Vector(2, 1);
    }

    public final void addElement(final ScaledSprite scaledSprite) {
        this.elements.addElement(scaledSprite);
        scaledSprite.updateOffsets();
    }

    public final void onLayout() {
        for (int i = 0; i < this.elements.size(); ++i) {
            ((ScaledSprite) this.elements.elementAt(i)).updateOffsets();
        }
    }
}
