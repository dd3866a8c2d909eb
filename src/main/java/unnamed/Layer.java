/*
 * A drawable layer that reports through isDone when it is finished.
 */
package unnamed;

/**
 * LayerManager 管理的图层
 */
public interface Layer {
    boolean isDone();

    void draw(TranslatedCanvas g);
}
