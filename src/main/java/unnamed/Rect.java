/*
 * Mutable rectangle with public position and size; set routes the position through setPosition,
 * and translate shifts it in place.
 */
package unnamed;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int w, int h) {
		set(x, y, w, h);
	}

	public final void set(int x, int y, int w, int h) {
		setPosition(x, y);
		width = w;
		height = h;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}
}
