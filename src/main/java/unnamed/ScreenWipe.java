/*
 * Full-screen transition effect with five modes that advances progress by one step per paint.
 * Forward runs count up and stop at 10, and backward runs count down with no lower limit. Mode 0
 * fills the screen, mode 1 grows bars from the top and bottom, mode 2 tints the screen more
 * opaquely at each step, and modes 3 and 4 add a tiled color band between the bars. isFinished can
 * only be true on a backward run: at once for modes 0 and 4, and for modes 1 to 3 once progress
 * reaches 0. reset sets stepSize and the buffer that paint relies on.
 */
package unnamed;

public final class ScreenWipe {
	public ScreenWipe(boolean fwd, int type) {
		this(fwd, type, 0);
	}

	public ScreenWipe(boolean fwd, int type, int clr) {
		this.color = clr;
		this.mode = type;
		this.reset(fwd);
	}

	public final void reset(boolean fwd) {
		this.forward = fwd;
		if (this.forward)
			this.progress = 0;
		else
			this.progress = 10;
		switch (this.mode) {
			default:
				break;
			case 0:
				break;
			case 1:
				// In 10 steps each bar reaches half the screen height.
				this.stepSize = GameData.halfHeight / 10;
				break;
			case 2:
				// At full progress the alpha becomes 10 * 25 = 250.
				this.stepSize = 25;
				if (this.buffer == null)
					this.buffer = new int[256];
				break;
			case 3:
			case 4:
				// mode 4 runs its progress the other way round
				if (mode == 4) {
					if (fwd)
						this.progress = 10;
					else
						this.progress = 0;
				}
				this.stepSize = 2;
				if (this.buffer == null)
					this.buffer = new int[256];
				for (int i = 0; i < buffer.length; i++) {
					buffer[i] = this.color;
				}
		}
	}

	public final boolean isFinished() {
		if (this.forward)
			return false;
		switch (this.mode) {
		default:
			break;
		case 0:
		case 4:
			return true;
		case 1:
		case 2:
		case 3:
			if (this.progress <= 0)
				return true;
		}
		return false;
	}

	public final void paint(TranslatedCanvas canvas) {
		switch (this.mode) {
		default:
			break;
		case 0:
			canvas.setColor(this.color);
			canvas.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			break;
		case 1:
			canvas.setColor(this.color);
			canvas.fillRect(0, 0, GameData.screenWidth, this.progress * this.stepSize);
			canvas.fillRect(0, GameData.screenHeight - this.progress * this.stepSize, GameData.screenWidth,
					GameData.halfHeight);
			break;
		case 2:
			// alpha in the top byte grows with the progress
			for (int i = 0; i < buffer.length; i++) {
				// Progress 4 gives alpha 100 in the top byte, ORed with the color's own bits.
				buffer[i] = this.progress * this.stepSize << 24 | this.color;
			}
			canvas.tileRGB(buffer, 16, 16, 0, 0, GameData.screenWidth, GameData.screenHeight);
			break;
		case 3:
		case 4:
			// The band lies between the two bars, progress * 2 pixels from the top, and is twice
			// that much shorter than the screen.
			canvas.tileRGB(buffer, 16, 16, 0, this.progress * this.stepSize, GameData.screenWidth,
					GameData.screenHeight - this.progress * this.stepSize * 2);
			canvas.setColor(0);
			canvas.fillRect(0, 0, GameData.screenWidth, this.progress * this.stepSize);
			canvas.fillRect(0, GameData.screenHeight - this.progress * this.stepSize, GameData.screenWidth,
					GameData.halfHeight);
		}
		if (this.forward) {
			this.progress++;
			if (this.progress >= 10)
				this.progress = 10;
		} else {
			// Not clamped; isFinished checks for progress at or below 0.
			this.progress--;
		}
	}

	private boolean forward;
	private int mode;
	private int color;
	private int progress;
	private int stepSize;
	private int[] buffer;
}
