/*
 * Abstract base for layers that holds a position, a size, a pair of short offsets and a visibility
 * flag, with shared setters; isDone always returns false.
 */
package unnamed;

	public abstract class Sprite
	  implements Layer
	{
	  public int width;
	  public int height;
	  public int x;
	  public int y;
	  public short offsetX;
	  public short offsetY;
	  public boolean visible = true;

	  public final void setOffset(int dx, int dy) {
	    // Offsets are cast to short, so values outside -32768..32767 wrap.
	    offsetX = (short)dx;
	    offsetY = (short)dy;
	  }

	  public final void setBounds(int x, int y, int w, int h) {
	    this.x = x;
	    this.y = y;
	    this.height = h;
	    this.width = w;
	  }

	  public final void setSize(int w, int h) {
	    width = w;
	    height = h;
	  }

	  public final void translate(int dx, int dy) {
	    x += dx;
	    y += dy;
	  }

	  public final void setPosition(int x, int y) {
	    this.x = x;
	    this.y = y;
	  }

	  /**
	   * Unlike the setters these are not final, so a subclass may report bounds other than width
	   * and height.
	   */
	  public int getBoundsWidth() {
	    return width;
	  }

	  public int getBoundsHeight() {
	    return height;
	  }

	  public final boolean isDone() {
	    return false;
	  }
	}
