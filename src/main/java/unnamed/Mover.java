package unnamed;

public final class Mover {
	private int startX;
	private int startY;
	private int currentX;
	private int currentY;
	private int speed;
	private int deltaX;
	private int deltaY;
	private int x;
	private int y;

	public final void setStart(int x, int y) {
		startX = FixedMath.fromInt(x);
		startY = FixedMath.fromInt(y);
	}

	public final void setTarget(int x, int y) {
		currentX = FixedMath.fromInt(x);
		currentY = FixedMath.fromInt(y);
	}

	public final void setSpeed(int value) {
		speed = FixedMath.fromInt(value);
	}

	public final void step() {
		deltaX = startX - currentX;
		deltaY = startY - currentY;

		int angle = Math.abs(FixedMath.atan2(Math.abs(deltaY), Math.abs(deltaX)));

		int stepX = FixedMath.multiply(speed, FixedMath.cos(angle));
		int stepY = FixedMath.multiply(speed, FixedMath.sin(angle));

		switch (direction()) {
		case 0:
			x += -stepX;
			y += stepY;
			return;
		case 1:
			x += stepX;
			y += stepY;
			return;
		case 2:
			x += -stepX;
			y += -stepY;
			return;
		case 3:
			x += stepX;
			y += -stepY;
		}
	}

	// quadrant of the movement derived from the signs of the deltas
	private final int direction() {
		if (deltaX == 0 && deltaY > 0) {
			return 2;
		}
		if (deltaX == 0 && deltaY < 0) {
			return 0;
		}
		if (deltaX < 0 && deltaY == 0) {
			return 1;
		}
		if (deltaX > 0 && deltaY == 0) {
			return 0;
		}
		if (deltaX == 0 && deltaY == 0) {
			return 0;
		}
		if (deltaX < 0 && deltaY > 0) {
			return 3;
		}
		if (deltaX > 0 && deltaY > 0) {
			return 2;
		}
		if (deltaX < 0 && deltaY < 0) {
			return 1;
		}
		if (deltaX > 0 && deltaY < 0) {
			return 0;
		}
		return -1;
	}

	public final int getX() {
		return FixedMath.toInt(startX + x);
	}

	public final int getY() {
		return FixedMath.toInt(startY + y);
	}
}
