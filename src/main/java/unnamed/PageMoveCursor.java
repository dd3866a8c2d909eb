package unnamed;

import javax.microedition.lcdui.Image;

public final class PageMoveCursor extends Widget {

	private Sized sized;
	private Widget target;
	private int offsetY2;
	private int rowY;
	private static Image moveImage = GameUtil.loadImage("/res/ui/movepage.png");

	public int offsetX2;
	public int spacing = 10;

	public boolean showUp;

	private static AnimatedSprite upSprite = new AnimatedSprite();
	private static AnimatedSprite downSprite = new AnimatedSprite();

	static {
		upSprite.setSprite(Dialog.uiSprite);
		upSprite.setFrame(52);
		downSprite.setSprite(Dialog.runUiSprite);
		downSprite.setFrame(6);
	}

	public final void adjust(int adjustX, int adjustY, int position) {
		switch (position) {
		case 0:
			downSprite.setPosition(adjustX, adjustY);
			return;
		case 1:
			((AnimatedSprite) downSprite).x = adjustX;
			return;
		case 2:
			((AnimatedSprite) downSprite).y = adjustY;
		default:
			return;
		}
	}

	public boolean showDown;
	private int pivotX;
	private int pivotY;

	public PageMoveCursor(Sized target) {
		showUp = false;
		showDown = false;
		this.target = ((Widget) (this.sized = target));
		offsetY2 = this.target.getHeight2();
		rowY = offsetY2 - moveImage.getHeight();
		upSprite.setPosition(((Widget) target).x + pivotX + ((Widget) target).getWidth3() / 2,
				((Widget) target).y + this.pivotY + ((Widget) target).getHeight2() / 2);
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
		if (sized.getWidth() > 0) {
			int s = FixedMath.divide(FixedMath.fromInt(rowY), FixedMath.fromInt(sized.getWidth()));
			o = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(sized.getHeight()), s));
		}
		if (showUp) {
			upSprite.draw(g);
		}
		if (showDown) {
			downSprite.draw(g);
		}
		g.drawImage(moveImage, ((Widget) target).x + target.getWidth3() + offsetX2,
				((Widget) target).y + o + spacing, 0);
		target.draw(g);
	}
}
