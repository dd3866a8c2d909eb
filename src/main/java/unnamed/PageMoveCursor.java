/*
 * Wraps a Scrollable widget, passing tick and visibility through to it, and draws a marker image
 * beside it. The marker's vertical offset follows the scroll position across the target's height
 * minus the marker height. Optional up and down sprites are static, so every instance shares their
 * frames and positions.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PageMoveCursor extends Widget {

	private Scrollable scrollable;
	private Widget target;
	private int trackHeight;
	private int markerTravel;
	private static Image moveImage = GameUtil.loadImage("/res/ui/movepage.png");

	public int markerOffsetX;
	public int spacing = 10;

	public boolean showUp;

	/**
	 * Static, so the constructor and adjust move these sprites for all instances.
	 */
	private static AnimatedSprite upSprite = new AnimatedSprite();
	private static AnimatedSprite downSprite = new AnimatedSprite();

	static {
		upSprite.setSprite(Dialog.uiSprite);
		upSprite.setFrame(52);
		downSprite.setSprite(Dialog.runUiSprite);
		downSprite.setFrame(6);
	}

	/**
	 * Position 0 sets both coordinates of the down sprite, 1 only x, 2 only y; any other value
	 * does nothing.
	 */
	public final void adjust(int adjustX, int adjustY, int position) {
		switch (position) {
		case 0:
			downSprite.setPosition(adjustX, adjustY);
			return;
		case 1:
			downSprite.x = adjustX;
			return;
		case 2:
			downSprite.y = adjustY;
		default:
			return;
		}
	}

	public boolean showDown;
	private int pivotX;
	private int pivotY;

	public PageMoveCursor(Scrollable target) {
		showUp = false;
		showDown = false;
		this.target = ((Widget) (this.scrollable = target));
		trackHeight = this.target.getBoundsHeight();
		markerTravel = trackHeight - moveImage.getHeight();
		// pivotX and pivotY are still 0 here, so the up sprite lands on the target's center.
		upSprite.setPosition(((Widget) target).x + pivotX + ((Widget) target).getBoundsWidth() / 2,
				((Widget) target).y + this.pivotY + ((Widget) target).getBoundsHeight() / 2);
	}

	public final void onTick() {
		this.target.tickIfVisible();
	}

	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		this.target.setVisible(visible);
	}

	public final void drawTo(TranslatedCanvas g) {
		int o = 0;
		// marker offset proportional to the current scroll position
		if (scrollable.getMaxScroll() > 0) {
			// Scale is travel per scroll step: travel 100 over maxScroll 4 gives 25, so scroll 2
			// puts the marker 50 down. This is skipped when maxScroll is 0 to avoid dividing by
			// zero.
			int s = FixedMath.divide(FixedMath.fromInt(markerTravel), FixedMath.fromInt(scrollable.getMaxScroll()));
			o = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(scrollable.getScroll()), s));
		}
		if (showUp) {
			upSprite.draw(g);
		}
		if (showDown) {
			downSprite.draw(g);
		}
		g.drawImage(moveImage, target.x + target.getBoundsWidth() + markerOffsetX,
				target.y + o + spacing, 0);
		// The target is painted last, over the marker and sprites.
		target.draw(g);
	}
}
