/*
 * Declares two no-argument methods, tick and reset, for implementers.
 */
package unnamed;

public interface Tickable {
    void tick();
    void reset();
}
