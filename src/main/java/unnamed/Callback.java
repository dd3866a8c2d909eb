/*
 * No-argument hook a caller invokes when some work finishes.
 */
package unnamed;

/**
 * 完成时的回调
 */
public interface Callback {
    void call();
}
