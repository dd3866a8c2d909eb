/*
 * Moves a point from a start toward a target at a set speed, all in fixed point. Set start, target
 * and speed before calling step. step splits the speed into x and y parts from the angle of the
 * absolute deltas, direction picks their signs, and the result builds up in the offsets that getX
 * and getY add to the start.
 */
package unnamed;

public final class Mover {
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	private int speed;
	private int deltaX;
	private int deltaY;
	private int offsetX;
	private int offsetY;

	public final void setStart(int x, int y) {
		startX = FixedMath.fromInt(x);
		startY = FixedMath.fromInt(y);
	}

	public final void setTarget(int x, int y) {
		targetX = FixedMath.fromInt(x);
		targetY = FixedMath.fromInt(y);
	}

	public final void setSpeed(int value) {
		speed = FixedMath.fromInt(value);
	}

	public final void step() {
		deltaX = startX - targetX;
		deltaY = startY - targetY;

		// Uses magnitudes only, so the angle stays in the first quadrant and the signs come from
		// direction.
		int angle = Math.abs(FixedMath.atan2(Math.abs(deltaY), Math.abs(deltaX)));

		int stepX = FixedMath.multiply(speed, FixedMath.cos(angle));
		int stepY = FixedMath.multiply(speed, FixedMath.sin(angle));

		switch (direction()) {
		case 0:
			offsetX += -stepX;
			offsetY += stepY;
			return;
		case 1:
			offsetX += stepX;
			offsetY += stepY;
			return;
		case 2:
			offsetX += -stepX;
			offsetY += -stepY;
			return;
		case 3:
			offsetX += stepX;
			offsetY += -stepY;
		}
	}

	// quadrant of the movement derived from the signs of the deltas
	private final int direction() {
		// Deltas are start minus target, so deltaX < 0 means the target lies to the right and
		// cases 1 and 3 add stepX; equal points fall to case 0.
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
		// Offset and start are both fixed point, so they are added before converting back.
		return FixedMath.toInt(startX + offsetX);
	}

	public final int getY() {
		return FixedMath.toInt(startY + offsetY);
	}
}
