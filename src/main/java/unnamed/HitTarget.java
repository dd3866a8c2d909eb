/*
 * Declares what a hittable object provides: the side it belongs to, a reaction to being hit and a
 * notice when an action ends.
 */
package unnamed;

public interface HitTarget {
    byte getSide();

    void onHit();

    void onActionEnd();
}
