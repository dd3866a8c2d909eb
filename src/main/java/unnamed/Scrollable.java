/*
 * Reports a current scroll position and its upper limit.
 */
package unnamed;

public interface Scrollable {
	int getMaxScroll();

	int getScroll();
}
