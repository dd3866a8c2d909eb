package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Attribute {

	public byte visible;

	public int x;

	public int y;

	public int paddingTop;

	public byte scale;

	private int pageOffset;

	public void write(final DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(this.x);
		dataOutputStream.writeInt(this.pageOffset);
		dataOutputStream.writeInt(this.y);
		dataOutputStream.writeInt(this.paddingTop);
	}

	public void read(final DataInputStream dataInputStream) throws IOException {
		this.x = dataInputStream.readInt();
		this.pageOffset = dataInputStream.readInt();
		this.y = dataInputStream.readInt();
		this.paddingTop = dataInputStream.readInt();
	}

	public int getLeft() {
		return this.x + this.pageOffset;
	}

	public int getTop() {
		int top;
		return top = this.y + this.getSize();
	}

	public final void setX(final int x) {
		this.x = x;
		this.onLayout();
	}

	public final void moveX(final int dx) {
		this.x += dx;
		this.onLayout();
	}

	public final void setPageIndex(final int n) {
		this.pageOffset = (n - 1) * this.scale;
		this.onLayout();
	}

	public final int getExtent() {
		return this.getLeft() + this.getTop();
	}

	// paddingTop percent of getLeft(), in fixed-point arithmetic
	public final int getSize() {
		final int v = FixedMath.divide(FixedMath.fromInt(this.paddingTop), FixedMath.fromInt(100));
		return FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(this.getLeft()), v));
	}

	public final void updateX(final int x) {
		this.x = x;
		this.onLayout();
	}

	public final void moveY(final int dy) {
		this.y += dy;
		this.onLayout();
	}

	public final void setY(final int y) {
		this.y = y;
		this.onLayout();
	}

	// 百分比加成（paddingTop）
	public final void adjust(final int percent) {
		this.paddingTop += percent;
		this.onLayout();
	}

	public void onLayout() {
	}

	public final void reset() {
		this.paddingTop = 0;
		this.y = 0;
		this.x = 0;
		this.onLayout();
	}
}
