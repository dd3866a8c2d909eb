/*
 * Keeps a screen-sized viewport over a map whose size setBounds gives. It clamps the viewport so
 * it never shows past the map edges, and centres it on any axis where the map is no larger than
 * the screen. centerOn and moveBy jump and clamp at once. setTarget clamps a goal and records its
 * direction in flags; stepToward then moves up to speed pixels per call on each axis until it
 * lands on or passes the goal. The map size starts at 0, so setBounds must come before any
 * clamping.
 */
package unnamed;

public final class MapCamera {
    public final Rect viewport;

    /**
     * Bit 1 means the camera starts at or right of the target in x and bit 2 left of it; bit 4
     * means it starts at or below the target in y and bit 8 above it.
     */
    private int flags;
    private int targetX;
    private int targetY;
    private byte speed;
    private int mapWidth;
    private int mapHeight;

    public MapCamera() {
        this.flags = 0;
        this.viewport = new Rect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * The position is set without clamping, unlike with moveBy and centerOn.
     */
    public final void moveTo(int x, int y) {
        this.viewport.setPosition(x, y);
    }

    public final void setTarget(int tx, int ty, int spd) {
        flags = 0;
        int w = viewport.width;
        int h = viewport.height;
        if (mapWidth <= w && mapHeight <= h) {
            // Subtraction binds before >>, so this is (w - mapWidth) >> 1: a 240-wide screen over
            // a 200-wide map gives -20, which leaves 20 pixels on each side.
            tx = -(w - mapWidth >> 1);
            ty = -(h - mapHeight >> 1);
            // Centred axes are snapped at once, so stepToward animates only the axes that were
            // clamped.
            viewport.x = tx;
            viewport.y = ty;
        } else if (mapWidth <= w) {
            tx = -(w - mapWidth >> 1);
            viewport.x = tx;
            // Clamps to [0, mapHeight - h]: with h 320 and a 500-pixel map, ty 300 becomes 180.
            ty = ty < 0 ? 0 : (ty + h > mapHeight ? mapHeight - h : ty);
        } else if (mapHeight <= h) {
            ty = -(h - mapHeight >> 1);
            viewport.y = ty;
            tx = tx < 0 ? 0 : (tx + w > mapWidth ? mapWidth - w : tx);
        } else {
            tx = tx < 0 ? 0 : (tx + w > mapWidth ? mapWidth - w : tx);
            ty = ty < 0 ? 0 : (ty + h > mapHeight ? mapHeight - h : ty);
        }
        targetX = tx;
        targetY = ty;
        // The cast to byte makes speeds above 127 wrap to negative values.
        speed = (byte) spd;
        if (getX() >= targetX) {
            flags |= 1;
        } else {
            flags |= 2;
        }

        if (getY() >= targetY) {
            flags |= 4;
        } else {
            flags |= 8;
        }
    }

    /**
     * Each axis moves by speed, or snaps straight to the target once the gap is at most one step,
     * and moveBy clamps after each move. With speed 4, x goes from 10 to 6, then snaps to a target
     * of 3. It returns true when both axes equal the target, or when the position has reached or
     * passed it in the direction stored in flags. A speed of 0 never moves the camera.
     */
    public final boolean stepToward() {
        int step = speed;

        if (getX() > targetX) {
            if (getX() - targetX <= step) {
                viewport.x = targetX;
            } else {
                moveBy(-step, 0);
            }
        } else if (getX() < targetX) {
            if (targetX - getX() <= step) {
                viewport.x = targetX;
            } else {
                moveBy(step, 0);
            }
        }

        if (getY() > targetY) {
            if (getY() - targetY <= step) {
                viewport.y = targetY;
            } else {
                moveBy(0, -step);
            }
        } else if (getY() < targetY) {
            if (targetY - getY() <= step) {
                viewport.y = targetY;
            } else {
                moveBy(0, step);
            }
        }

        if (getX() == targetX && getY() == targetY) {
            return true;
        } else if ((flags & 1) != 0 && (flags & 4) != 0 && getX() <= targetX && getY() <= targetY) {
            return true;
        } else if ((flags & 1) != 0 && (flags & 8) != 0 && getX() <= targetX && getY() >= targetY) {
            return true;
        } else if ((flags & 2) != 0 && (flags & 8) != 0 && getX() >= targetX && getY() >= targetY) {
            return true;
        } else if ((flags & 2) != 0 && (flags & 4) != 0 && getX() >= targetX && getY() <= targetY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A target at (400,300) on a 240x320 screen gives a top-left corner of (280,140) before
     * clamping.
     */
    public final void centerOn(final MapObject target) {
        int w = viewport.width;
        int h = viewport.height;

        // 目标在屏幕中心：左上角 = 中心 - 视口宽高的一半
        int left = target.getX() - w / 2;
        int top  = target.getY() - h / 2;

        viewport.setPosition(left, top);

        // 越界修正，保证不会卡在屏幕边缘以外
        clampPosition();
    }

    public final int getX() {
        return viewport.x;
    }

    public final int getY() {
        return viewport.y;
    }

    public final int getWidth() {
        return viewport.width;
    }
    
    public final int getHeight() {
        return viewport.height;
    }

    /**
     * Only the size is stored; the current position is not clamped again until the next moveBy or
     * centerOn.
     */
    public final void setBounds(final int w, final int h) {
        this.mapHeight = h;
        this.mapWidth = w;
    }

    public final void moveBy(int dx, int dy) {
        // 委托给 Rect
        viewport.translate(dx, dy);

        // 边界检查
        clampPosition();
    }

    /**
     * Uses the same rules for each axis as setTarget: an axis where the map fits is centred, and
     * any other axis is kept within [0, map - view].
     */
    private final void clampPosition() {
        // 读取当前的左上角坐标
        int camX = viewport.x; // 左上角 X
        int camY = viewport.y; // 左上角 Y
        int viewW = viewport.width;
        int viewH = viewport.height;
        int x = camX;
		int y = camY;

        if (mapWidth <= viewW && mapHeight <= viewH) {
            // 地图比屏幕小：居中显示
            x = -(viewW - mapWidth >> 1);
            y = -(viewH - mapHeight >> 1);
        } else {
            // 水平方向处理
            if (mapWidth <= viewW) {
                // 地图水平居中
                x = -(viewW - mapWidth >> 1);
            } else {
                // 钳制水平范围 [0, MapWidth - ViewWidth]
                // 注意：这里是直接比较 左上角X
                if (x < 0) {
                    x = 0;
                } else if (x + viewW > mapWidth) {
                    x = mapWidth - viewW;
                }
            }
            
            // 垂直方向处理
            if (mapHeight <= viewH) {
                // 地图垂直居中
                y = -(viewH - mapHeight >> 1);
            } else {
                // 钳制垂直范围 [0, MapHeight - ViewHeight]
                if (y < 0) {
                    y = 0;
                } else if (y + viewH > mapHeight) {
                    y = mapHeight - viewH;
                }
            }
        }

        // 应用修正后的坐标
        viewport.x = x;
        viewport.y = y;
    }

}
