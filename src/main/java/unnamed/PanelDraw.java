/*
 * Static drawing helpers for framed panels and image-strip numbers. drawFrame draws four corners
 * cut from a four-frame strip, then two-line borders, then fills the inside with a translucent
 * tile, solid black, or a title image over a tiled background. drawDigits draws a number from a
 * strip where frames 0 and 1 are the plus and minus signs and digit d is frame d + 2. The offsets
 * center a 176x208 layout on the screen, and the pixel buffers are ARGB fills used here and by
 * ListView's highlight.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PanelDraw {

	/**
	 * Centers a 176-wide area: a 240-wide screen gives 32.
	 */
	public static final int offsetX = (GameData.screenWidth - 176) >> 1;
	public static final int offsetY = (GameData.screenHeight - 208) >> 1;
	public static final int[] pixelsA = new int[GameData.halfWidth * GameData.halfHeight];
	public static final int[] pixelsB = new int[GameData.halfWidth * GameData.halfHeight];
	public static final int[] pixelsC = new int[GameData.screenWidth * 42];

	private static final Image titleImage;
	public static final Image backImage;
	private static final Image cornerImage;

	private PanelDraw() {
	}

	static {
		// Each buffer is filled with one ARGB value so it can be drawn or tiled as a flat,
		// possibly translucent block.
		for (int i = 0; i < PanelDraw.pixelsA.length; i++) {
			PanelDraw.pixelsA[i] = -265606357;
			PanelDraw.pixelsB[i] = -1775555797;
		}
		for (int i = 0; i < PanelDraw.pixelsC.length; i++) {
			PanelDraw.pixelsC[i] = 1694433280;
		}
		titleImage = GameUtil.loadImageOpt(GameUtil.resourcePathFor((byte) 6,
				"ftitle", (byte) 0, false), false);
		backImage = GameUtil.loadImageOpt(GameUtil.resourcePathFor((byte) 6, "fback",
				(byte) 0, false), false);
		cornerImage = GameUtil.loadImageOpt(GameUtil.resourcePathFor((byte) 6, "jiao",
				(byte) 0, false), false);
	}

	public static final void drawFrame(TranslatedCanvas g, int x, int y, int width, int height,
			boolean translucent, boolean withTitle, int anchor) {
		// The corner image holds four equal-width frames side by side.
		int cornerW = PanelDraw.cornerImage.getWidth() / 4;
		final int cornerH = PanelDraw.cornerImage.getHeight();

		// A nonzero anchor turns the given anchored point into a top-left corner.
		if (anchor != 0) {
			x -= TranslatedCanvas.alignX(anchor, width);
			y -= TranslatedCanvas.alignY(anchor, height);
		}
		// The frame adds 2 pixels on every side of the requested area.
		width += 4;
		height += 4;

		int left = x - 2;
		int top = y - 2;

		// Frames 0 to 3 are the top-left, top-right, bottom-left and bottom-right corners, each
		// anchored at its own corner point.
		g.drawImageRegionAligned(PanelDraw.cornerImage, left, top,
				cornerW, cornerH, 0, 0, 0);
		g.drawImageRegionAligned(PanelDraw.cornerImage, left + width, top,
				cornerW, cornerH, 0, 1, 24);
		g.drawImageRegionAligned(PanelDraw.cornerImage, left, top + height,
				cornerW, cornerH, 0, 2, 36);
		g.drawImageRegionAligned(PanelDraw.cornerImage, left + width, top + height,
				cornerW, cornerH, 0, 3, 40);

		// s = 0 draws the top edge and s = 1 the bottom edge at height - 2; each edge is a yellow
		// line with a dark line one pixel inside it, running between the corners.
		for (int s = 0; s < 2; s++) {
			g.setColor(16776960);
			g.drawLine(left + cornerW, top + s * (height - 2), left
					+ width - cornerW, top + s * (height - 2));
			g.setColor(263172);
			g.drawLine(left + cornerW, top + 1 + s * (height - 2), left
					+ width - cornerW, top + 1 + s * (height - 2));
		}
		// Same two-line pattern for the left and right edges, running between the corner heights.
		for (int s = 0; s < 2; s++) {
			g.setColor(16776960);
			g.drawLine(left + s * (width - 2), top + cornerH, left
					+ s * (width - 2), top + height - cornerH);
			g.setColor(263172);
			g.drawLine(left + 1 + s * (width - 2), top + cornerH, left
					+ 1 + s * (width - 2), top + height - cornerH);
		}

		// The fill covers the area inside the 2-pixel border.
		if (!withTitle) {
			if (translucent) {
				g.tileRGB(PanelDraw.pixelsA, GameData.halfWidth, GameData.halfHeight,
						left + 2, top + 2, width - 4, height - 4);
			} else {
				g.setColor(0);
				g.fillRect(left + 2, top + 2, width - 4, height - 4);
			}
			return;
		}

		g.drawImage(PanelDraw.titleImage, left + 2, top + 2, 0);
		g.drawImageAligned(PanelDraw.titleImage, left + 2 + PanelDraw.titleImage.getWidth(),
				top + 2, 2, 0);

		g.setColor(0);
		// The background is tiled below the title strip down to the inner bottom edge.
		g.tileImage(PanelDraw.backImage, left + 2, top + 2 + PanelDraw.titleImage.getHeight(),
				width - 4, height - 4 - PanelDraw.titleImage.getHeight());
	}

	public static final void drawDefaultFrame(TranslatedCanvas g) {
		// Inset 2 with width 172 plus the 4-pixel border gives exactly the 176x208 area at
		// offsetX, offsetY.
		drawFrame(g, offsetX + 2, offsetY + 2, 172, 204, false, true, 0);
	}

	public static final void drawFrame(TranslatedCanvas g, int x, int y, int width, int height,
			boolean translucent) {
		drawFrame(g, x, y, width, height, translucent, false, 0);
	}

	public static final void drawFrameBlack(TranslatedCanvas g, int x, int y, int width, int height) {
		drawFrame(g, x, y, width, height, true);
	}

	public static final int drawNumber(TranslatedCanvas g, Image digits, int n,
			int x, int y, int anchor, int signMode) {
		// The strip has 12 frames: two signs and ten digits.
		return drawDigits(g, digits, n, 12, x, y, anchor, signMode);
	}

	public static final int drawDigits(TranslatedCanvas g, Image digits, int number, int count,
			int x, int y, int anchor, int signMode) {

		int value = number;
		// The digit count is taken before the sign is dropped, and width counts digits only, so a
		// sign frame is not included in alignment.
		int digitLen = GameUtil.decimalDigits(number);
		number = Math.abs(number);

		int charWidth = digits.getWidth() / count;
		int charHeight = digits.getHeight();
		int width = digitLen * charWidth;
		int height = charHeight;

		if (anchor != 0) {
			x -= TranslatedCanvas.alignX(anchor, width);
			y -= TranslatedCanvas.alignY(anchor, height);
		}

		// signMode 1 draws a leading sign frame (0 = plus, 1 = minus)
		if (signMode == 1) {
			if (value >= 0) {
				g.drawImageRegionAligned(digits, x, y, charWidth, charHeight, 0, 0, 20);
				x += charWidth;
			} else {
				g.drawImageRegionAligned(digits, x, y, charWidth, charHeight, 0, 1, 20);
				x += charWidth;
			}
		}

		// Takes digits from the most significant one: 305 gives 305 % 1000 / 100 = 3, then 305 %
		// 100 / 10 = 0, then 305 % 10 / 1 = 5, each drawn as frame digit + 2.
		for (int i = digitLen; i > 0; i--) {
			int remainder = number % GameUtil.powerOf(10, i);
			int divisor = (i - 1 >= 1) ? GameUtil.powerOf(10, i - 1) : 1;
			g.drawImageRegionAligned(digits, x, y, charWidth, charHeight, 0, remainder / divisor + 2, 20);
			x += charWidth;
		}
		// The returned width leaves out the sign frame.
		return width;
	}

}
