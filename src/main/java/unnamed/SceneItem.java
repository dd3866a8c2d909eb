package unnamed;

import javax.microedition.lcdui.Image;

public final class SceneItem implements MapObject {

    private byte level = 1;
    public byte anchor;
    private int posX;
    private int posY;
    private int imageWidth;
    private int imageHeight;
    public AnimatedSprite childLayout;
    private Image image;
    private boolean active = true;
    public boolean inView = true;

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        if (childLayout != null) {
            childLayout.setPosition(x, y);
        }
    }

    public final int getX() {
        if (childLayout != null) {
            return childLayout.x;
        }
        return posX;
    }

    public final int getY() {
        if (childLayout != null) {
            return childLayout.y;
        }
        return posY + imageHeight - 5;
    }

    private final int getWidth2() {
        if (childLayout != null) {
            return childLayout.getWidth3();
        }
        return imageWidth;
    }

    private final int getHeight() {
        if (childLayout != null) {
            return childLayout.getHeight2();
        }
        return imageHeight;
    }

    public final int getWidth() {
        return level;
    }

    public final void setLevel(int depth) {
        level = (byte) depth;
    }

    public final void draw(TranslatedCanvas cv) {
        if (active && inView) {
            if (childLayout != null) {
                childLayout.draw(cv);
            } else {
                cv.drawImageAligned(image, posX, posY, anchor, 20);
            }
        }
    }

    private final int getScreenX() {
        return getX() + (childLayout != null ? childLayout.offsetX : 0);
    }

    private final int getScreenY() {
        return getY() + (childLayout != null ? childLayout.offsetY : -(imageHeight - 5));
    }

    public final void updateVisibility(MapCamera camera) {
        if (!active) {
            inView = false;
            return;
        }
        int x = getScreenX();
        int y = getScreenY();
        int width = getWidth2();
        int height = getHeight();
        inView = GameUtil.rectHit(camera.viewport, x, y, width, height);
    }

    public final void setImage(Image newImage) {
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
        childLayout = null;
    }

}
