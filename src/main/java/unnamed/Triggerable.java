/*
 * Contract for a region with bounds whose action runs through trigger.
 */
package unnamed;

public interface Triggerable {
    Rect getBounds();

    void trigger();
}
