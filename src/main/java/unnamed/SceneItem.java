/*
 * A map object drawn either through an AnimatedSprite or, when sprite is null, through a plain
 * image placed at posX/posY. Its position and size come from whichever of the two is in use.
 * updateVisibility tests its box against the camera viewport and stores the result in inView,
 * which draw and isVisible require together with active. refresh drops the sprite so the image
 * path takes over.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SceneItem implements MapObject {

    private byte depth = 1;
    public byte anchor;
    private int posX;
    private int posY;
    private int imageWidth;
    private int imageHeight;
    public AnimatedSprite sprite;
    private Image image;
    private boolean active = true;
    public boolean inView = true;

    public final void setPosition(int x, int y) {
        // posX/posY are kept even when there is a sprite, so the image path still has a position
        // after refresh.
        this.posX = x;
        this.posY = y;
        if (sprite != null) {
            sprite.setPosition(x, y);
        }
    }

    public final int getX() {
        if (sprite != null) {
            return sprite.x;
        }
        return posX;
    }

    public final int getY() {
        if (sprite != null) {
            return sprite.y;
        }
        // For images, Y is reported 5 pixels above the bottom edge: posY 100 with height 40 gives
        // 135.
        return posY + imageHeight - 5;
    }

    private final int getWidth() {
        if (sprite != null) {
            return sprite.getBoundsWidth();
        }
        return imageWidth;
    }

    private final int getHeight() {
        if (sprite != null) {
            return sprite.getBoundsHeight();
        }
        return imageHeight;
    }

    public final int getDepth() {
        return depth;
    }

    public final void setDepth(int depth) {
        this.depth = (byte) depth;
    }

    public final void draw(TranslatedCanvas cv) {
        if (active && inView) {
            if (sprite != null) {
                sprite.draw(cv);
            } else {
                cv.drawImageAligned(image, posX, posY, anchor, 20);
            }
        }
    }

    private final int getScreenX() {
        return getX() + (sprite != null ? sprite.offsetX : 0);
    }

    private final int getScreenY() {
        // Undoes the getY shift for images, so the box tested starts at posY: 135 - 35 gives 100.
        return getY() + (sprite != null ? sprite.offsetY : -(imageHeight - 5));
    }

    public final void updateVisibility(MapCamera camera) {
        if (!active) {
            inView = false;
            return;
        }
        int x = getScreenX();
        int y = getScreenY();
        int width = getWidth();
        int height = getHeight();
        // inView is only recomputed here; until the first call it stays true.
        inView = GameUtil.rectHit(camera.viewport, x, y, width, height);
    }

    public final void setImage(Image newImage) {
        // newImage must not be null; its size feeds the bounds and getY.
        imageWidth = newImage.getWidth();
        imageHeight = newImage.getHeight();
        image = newImage;
    }

    public final boolean isVisible() {
        if (active && inView) {
            return true;
        }
        return false;
    }

    public final void refresh() {
        sprite = null;
    }

}
