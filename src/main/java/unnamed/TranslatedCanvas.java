/*
 * Wraps a MIDP Graphics so callers draw in logical coordinates: translate accumulates an offset
 * that every drawing and clip-setting call subtracts, and the clip position getters add it back.
 * It also renders strings and rich text with an optional outline and wraps text by pixel width. It
 * crops raw RGB arrays before drawRGB, picks cells from image sheets, and tiles images or pixel
 * blocks across a rectangle while saving and restoring the clip. Alignment follows the Graphics
 * anchor bits, resolved by alignX and alignY.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TranslatedCanvas {

    private int offsetX, offsetY;
    private final Graphics graphics;
    private final int width, height;
    /**
     * Read once when the class loads, this is the outline setting used by drawStringStyled,
     * drawStringOutlined and the shorter wrapped-text methods.
     */
    private static final boolean outline = GameData.hasConfig("stringMiaobian");

    public TranslatedCanvas(Image img) {
        this(img.getGraphics(), img.getWidth(), img.getHeight());
    }

    public TranslatedCanvas(Graphics g, int width, int height) {
        this.graphics = g;
        graphics.setFont(GameUtil.defaultFont);
        this.width = width;
        this.height = height;
        graphics.setClip(0, 0, width, height);
    }

    /**
     * Returns how far left of the anchor point the box starts. Bit 8 (Graphics.RIGHT) gives the
     * full width, and bit 1 (Graphics.HCENTER) gives half and wins if both are set. Anything else,
     * such as 20 (TOP|LEFT), gives 0.
     */
    public final static int alignX(int anchor, int width) {
        int x = 0;
        if ((anchor & 8) != 0) {
            x = width;
        }
        if ((anchor & 1) != 0) {
            x = width / 2;
        }
        return x;
    }

    /**
     * The vertical counterpart: bit 32 (BOTTOM) gives the full height and bit 2 (VCENTER) half of
     * it, which wins if both are set.
     */
    public final static int alignY(int anchor, int height) {
        int y = 0;
        if ((anchor & 32) != 0) {
            y = height;
        }
        if ((anchor & 2) != 0) {
            y = height / 2;
        }
        return y;
    }

    public final void drawString(String str, int x, int y, int anchor) {
        int rx = x;
        int ry = y;
        // The anchor is resolved here from the measured text width and font height, so the string
        // always reaches Graphics as TOP|LEFT (20).
        if (anchor != 0) {
            rx = x - alignX(anchor, GameUtil.textWidth(str));
            ry = y - alignY(anchor, GameUtil.fontHeight);
        }
        graphics.drawString(str, rx - offsetX, ry - offsetY, 20);
    }

    public final void drawStringOutlined(String str, int x, int y, int anchor, int strColor) {
        drawStringStyled(str, x, y, anchor, strColor, 0);
    }

    public final void drawStringStyled(String str, int x, int y, int anchor, int strColor, int bgColor) {
        drawStringWithOutline(str, x, y, anchor, strColor, outline, bgColor);
    }

    /**
     * The outline is four copies in bgColor, each shifted one pixel, drawn first so the main
     * string covers their centre.
     */
    public final void drawStringWithOutline(String str, int x, int y, int anchor, int strColor, boolean outline, int bgColor) {
        if (outline) {
            graphics.setColor(bgColor);
            drawString(str, x - 1, y, anchor);
            drawString(str, x + 1, y, anchor);
            drawString(str, x, y + 1, anchor);
            drawString(str, x, y - 1, anchor);
        }
        setColor(strColor);
        drawString(str, x, y, anchor);
    }

    public final int drawWrappedText(RichText str, int x, int y, int width) {
        // With maxHeight 0, the first line already exceeds it for a positive font height, so for
        // non-empty text this returns the full wrapped height.
        return drawWrappedTextRange(str, x, y, width, 0, 0, Integer.MAX_VALUE);
    }

    public final int drawWrappedTextLimited(RichText str, int x, int y, int width, int maxHeight) {
        return drawWrappedTextRange(str, x, y, width, maxHeight, 0, Integer.MAX_VALUE);
    }

    public final int drawWrappedTextRange(RichText str, int x, int y, int width, int maxHeight, int startLine, int endLine) {
        return drawWrappedTextFull(str, x, y, width, maxHeight, startLine, endLine, outline, 0);
    }

    // Returns the needed height when the text exceeds maxHeight, otherwise 0.
    public final int drawWrappedTextFull(RichText str, 
                                         int x, 
                                         int y, 
                                         int width, 
                                         int maxHeight, 
                                         int startLine, 
                                         int endLine, 
                                         boolean outline, 
                                         int bgColor) {
        // maxHeight never stops drawing; it only decides whether the height (line + 1) *
        // fontHeight at the point where the loop stops is returned. Lines before startLine are
        // laid out but not painted, and startLine itself is drawn at y.
        int i = 0, deltaX = 0, line = 0, len = str.length();
        int overflow = 0;
        while (i < len) {
            if ((line + 1) * GameUtil.fontHeight > maxHeight) {
                overflow = 1;
            }
            if (line >= endLine) {
                break;
            }
            char c = str.charAt(i);
            if (c == '\n') {
                deltaX = 0;
                line++;
                i++;
                continue;
            }
            if (line >= startLine && line < endLine) {
                drawChar(c, x + deltaX, y + GameUtil.fontHeight * (line - startLine), str.colorAt(i), outline, bgColor, 20);
            }
            deltaX += GameUtil.charAdvance(c);
            i++;
            if (i >= len) {
                break;
            }
            char d = str.charAt(i);
            // This uses the same wrap rule as TextPager: break after this character unless the
            // next still fits in width or is a newline.
            if ((deltaX <= width && deltaX + GameUtil.charAdvance(d) <= width) || d == '\n') {
                continue;
            }
            line++;
            deltaX = 0;
        }
        if (overflow > 0) {
            overflow = (line + 1) * GameUtil.fontHeight;
        }
        return overflow;
    }

    public final void drawChar(char ch, int x, int y, int strColor, boolean outline, int bgColor, int anchor) {
        // Anchors 20 and 0 both leave no shift, since neither has bit 1, 2, 8 or 32 set.
        int rx = x - alignX(anchor, GameUtil.charAdvance(ch)) - offsetX;
        int ry = y - alignY(anchor, GameUtil.fontHeight) - offsetY;
        // Six bgColor copies are drawn, including two pixels right and two down, which gives a
        // heavier lower-right edge than drawStringWithOutline.
        if (outline) {
            graphics.setColor(bgColor);
            graphics.drawChar(ch, rx - 1, ry, 0);
            graphics.drawChar(ch, rx + 1, ry, 0);
            graphics.drawChar(ch, rx, ry + 1, 0);
            graphics.drawChar(ch, rx, ry - 1, 0);
            graphics.drawChar(ch, rx, ry + 2, 0);
            graphics.drawChar(ch, rx + 2, ry, 0);
        }
        graphics.setColor(strColor);
        graphics.drawChar(ch, rx, ry, 0);
    }

    public final void drawRGB(int[] rgb_data, 
                              int offset, 
                              int scanlength, 
                              int x, 
                              int y, 
                              int width, 
                              int height, 
                              boolean processAlpha) {
        if (rgb_data == null) {
            return;
        }
        if (width == 0 || height == 0) {
            return;
        }
        int rx = x - offsetX;
        int ry = y - offsetY;
        // 主机的 drawRGB 不裁剪: 先裁到剪裁区和画布内
        int x0 = Math.max(Math.max(rx, graphics.getClipX()), 0);
        int y0 = Math.max(Math.max(ry, graphics.getClipY()), 0);
        int x1 = Math.min(Math.min(rx + width, graphics.getClipX() + graphics.getClipWidth()), this.width);
        int y1 = Math.min(Math.min(ry + height, graphics.getClipY() + graphics.getClipHeight()), this.height);
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        // The source offset skips the cropped rows and columns; for example, a block starting 3
        // pixels left of the clip begins 3 entries later in each row.
        graphics.drawRGB(rgb_data, offset + (y0 - ry) * scanlength + (x0 - rx), scanlength, x0, y0, x1 - x0, y1 - y0, processAlpha);
    }

    public final void drawRGBAlpha(int[] rgb_data, int scanlength, int x, int y, int width, int height) {
        drawRGB(rgb_data, 0, scanlength, x, y, width, height, true);
    }

    /**
     * Saves the device clip and clips to the target rectangle. It then draws rows and columns
     * rounded up, so a 50-wide area of 16-wide tiles takes 4 columns with the last cut by
     * drawRGB's own cropping, and finally restores the clip.
     */
    public final void tileRGB(int[] rgb_data, int unit_width, int unit_height, int x, int y, int width, int height) {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cwidth = graphics.getClipWidth();
        int cheight = graphics.getClipHeight();
        setClipRect(x, y, width, height);
        int rows = height % unit_height == 0 ? height / unit_height : height / unit_height + 1;
        int cols = width % unit_width == 0 ? width / unit_width : width / unit_width + 1;
        for (int i = 0; i < rows; i++) {
            for (int k = 0; k < cols; k++) {
                drawRGBAlpha(rgb_data, unit_width, x + unit_width * k, y + unit_height * i, unit_width, unit_height);
            }
        }
        graphics.setClip(cx, cy, cwidth, cheight);
    }

    /**
     * Offsets add up, so translating by (-dx, -dy) returns to the earlier origin.
     */
    public final void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /**
     * Components are packed as 0xRRGGBB, so (255, 128, 0) gives 0xFF8000; a value above 255 spills
     * into the neighbouring component.
     */
    public final void setColorRGB(int r, int g, int b) {
        setColor(r << 16 | g << 8 | b);
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    public final void setFont(Font f) {
        graphics.setFont(f);
    }

    /**
     * The clip position is reported in logical coordinates to match setClipRect, while width and
     * height need no offset.
     */
    public final int getClipX() {
        return graphics.getClipX() + offsetX;
    }

    public final int getClipY() {
        return graphics.getClipY() + offsetY;
    }

    public final int getClipWidth() {
        return graphics.getClipWidth();
    }

    public final int getClipHeight() {
        return graphics.getClipHeight();
    }

    public final void setClipRect(int x, int y, int width, int height) {
        graphics.setClip(x - offsetX, y - offsetY, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1 - offsetX, y1 - offsetY, x2 - offsetX, y2 - offsetY);
    }

    public final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x - offsetX, y - offsetY, w, h);
    }

    /**
     * Fills black and resets the clip over the whole target in device coordinates, ignoring the
     * offset.
     */
    public final void clearCanvas() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setClip(0, 0, width, height);
    }

    public final void drawImageAligned(Image image, int pivotX, int pivotY, int transform, int anchor) {
        drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, pivotX, pivotY, anchor);
    }

    public final void drawImageRegionAligned(Image image, 
                                             int pivotX, 
                                             int pivotY, 
                                             int regionWidth, 
                                             int regionHeight, 
                                             int transform, 
                                             int regionIndex, 
                                             int anchor) {
        int cx = getClipX();
        int cy = getClipY();
        int cwidth = getClipWidth();
        int cheight = getClipHeight();
        int rx = pivotX;
        int ry = pivotY;
        if (anchor != 0) {
            rx = pivotX - alignX(anchor, regionWidth);
            ry = pivotY - alignY(anchor, regionHeight);
        }
        // Skips drawing when the aligned box misses the logical clip rectangle entirely.
        if (!GameUtil.rectsOverlap(rx, ry, regionWidth, regionHeight, cx, cy, cwidth, cheight)) {
            return;
        }
        // Cells are numbered row by row across the sheet. A 64-pixel-wide sheet of 16-pixel cells
        // holds 4 per row, so index 5 is at x 16, y regionHeight.
        int regionsPerRow = image.getWidth() / regionWidth;
        int sourceX = regionIndex % regionsPerRow * regionWidth;
        int sourceY = regionIndex / regionsPerRow * regionHeight;
        // The pivot and anchor are passed on unresolved, since drawRegion applies the anchor
        // itself.
        drawImageRegion(image, sourceX, sourceY, regionWidth, regionHeight, transform, pivotX, pivotY, anchor);
    }

    /**
     * Unlike drawString, the anchor goes straight to Graphics.
     */
    public final void drawImage(Image image, int pivotX, int pivotY, int anchor) {
        int rx = pivotX - offsetX;
        int ry = pivotY - offsetY;
        graphics.drawImage(image, rx, ry, anchor);
    }

    public final void drawImageRegion(Image image, 
                                      int sourceX, 
                                      int sourceY, 
                                      int regionWidth, 
                                      int regionHeight, 
                                      int transform, 
                                      int pivotX, 
                                      int pivotY, 
                                      int anchor) {
        int rx = pivotX - offsetX;
        int ry = pivotY - offsetY;
        graphics.drawRegion(image, sourceX, sourceY, regionWidth, regionHeight, transform, rx, ry, anchor);
    }

    /**
     * Works like tileRGB but uses the image's own size as the tile, relying on the Graphics clip
     * to cut the partial tiles at the edges.
     */
    public final void tileImage(Image image, int pivotX, int pivotY, int width, int height) {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cwidth = graphics.getClipWidth();
        int cheight = graphics.getClipHeight();
        int unit_height = image.getHeight();
        int unit_width = image.getWidth();
        setClipRect(pivotX, pivotY, width, height);
        int rows = height % unit_height == 0 ? height / unit_height : height / unit_height + 1;
        int cols = width % unit_width == 0 ? width / unit_width : width / unit_width + 1;
        for (int i = 0; i < rows; i++) {
            for (int k = 0; k < cols; k++) {
                drawImage(image, pivotX + unit_width * k, pivotY + unit_height * i, 20);
            }
        }
        graphics.setClip(cx, cy, cwidth, cheight);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x - offsetX, y - offsetY, width, height);
    }
}
