/*
 * Operations a map element offers: depth, position, visibility against a camera, refresh and
 * drawing.
 */
package unnamed;

public interface MapObject {
    int getDepth();

    int getX();

    int getY();

    void draw(TranslatedCanvas canvas);

    boolean isVisible();

    void refresh();

    void updateVisibility(MapCamera camera);
}
