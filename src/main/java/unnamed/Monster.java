/*
 * A map enemy that walks back and forth, chases the player when near and starts a battle on
 * contact. update drives a state machine: 0 patrols and switches to 1 when the player is close,
 * and 1 chases until touching the player or leaving range. State 2 walks back to the start point
 * and returns to 0. After a battle the monster is hidden and skipped for a cooldown. Map collision
 * tests the sprite's frame rectangle against a 16-pixel tile grid.
 */
package unnamed;

public final class Monster {

    /**
     * One definition shared by all monsters and set into each monster's own sprite.
     */
    private static final AnimatedSprite SPRITE_DEF = new AnimatedSprite(
            "/mingguai.sprite", "/mingguai.png");

    private AnimatedSprite sprite = new AnimatedSprite();

    private int moveMode; // 0 vertical; 1 horizontal; 2
                          // diagonal
    private boolean reversed = false;

    private boolean active = true;

    /**
     * Home point, restored after a battle and the goal of returnHome.
     */
    private int startX;
    private int startY;
    /**
     * Anchor fixed when a chase begins; chase range is measured from here, not from the sprite's
     * current position.
     */
    private int chaseX;
    private int chaseY;
    private int speed = 1;
    private int state;

    /**
     * Direction picked at construction and restored each time a chase begins.
     */
    private boolean initialReversed;
    private MapCamera camera = GameManager.camera;
    /**
     * Set when the start position overlaps a blocked tile; a stuck monster never patrols but can
     * still chase.
     */
    private boolean stuck = false;
    /**
     * Counts patrol movement; with speed 1 the direction flips on the 37th call, then every 36
     * calls.
     */
    private int stepTimer = 0;
    private int idleTimer = 0;
    private int targetX;
    private int targetY;

    private int chaseStep;

    public Monster(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.chaseX = startX;
        this.chaseY = startY;
        sprite.setSprite(Monster.SPRITE_DEF);
        sprite.setPosition(startX, startY);

        // Both moveMode and reversed come from GameUtil.randomBelow(1).
        moveMode = GameUtil.randomBelow(1);
        reversed = GameUtil.randomBelow(1) != 0;
        initialReversed = reversed;

        if (collidesWithMap()) {
            stuck = true;
        }
    }

    /**
     * While inactive, a call only counts; on the 201st call the monster wakes again.
     */
    public final void update() {
        if (!active) {
            idleTimer++;
            if (idleTimer > 200) {
                idleTimer = 0;
                active = true;
            }
            return;
        }
        switch (state) {
            case 0: {
                patrol();
                break;
            }
            case 1: {
                chasePlayer();
                break;
            }
            case 2: {
                returnHome();
                break;
            }
        }
    }

    /**
     * Computes one step ahead, with reversed subtracting here, the opposite of patrol. Collision
     * is tested at the current position; on a hit the direction flips and the sprite jumps to that
     * target.
     */
    public final void updatePosition() {
        switch (moveMode) {
            case 0:
                targetX = sprite.x;
                targetY = reversed ? sprite.y
                        - speed
                        : sprite.y + speed;
                break;
            case 1:
                targetX = reversed ? sprite.x
                        - speed
                        : sprite.x + speed;
                targetY = sprite.y;
                break;
            case 2:
                targetX = reversed ? sprite.x
                        - speed
                        : sprite.x + speed;
                targetY = reversed ? sprite.y
                        - speed
                        : sprite.y + speed;
                break;
        }
        if (collidesWithMap()) {
            reversed = !reversed;
            sprite.setPosition(targetX, targetY);
        }
    }

    /**
     * The sprite is offset by the negated camera position, turning map coordinates into screen
     * coordinates.
     */
    public final void render(TranslatedCanvas g) {
        if (active) {
            sprite.setOffset(-camera.getX(), -camera
                    .getY());
            sprite.draw(g);
        }
    }

    /**
     * The player is treated as a 16 by 32 box whose bottom centre is the player position.
     */
    public final void chasePlayer() {
        final int frameX = sprite.getX(0);
        final int frameY = sprite.getY(0);
        final int frameWidth = sprite.getWidth(0);
        final int frameHeight = sprite.getHeight(0);
        final int heroLeft = GameManager.player.getX() - 8;
        final int heroTop = GameManager.player.getY() - 32;
        // Contact starts a battle, sends the monster home at once and leaves it inactive in patrol
        // state.
        if (GameUtil.rectsOverlap(heroLeft, heroTop, 16,
                32, frameX, frameY, frameWidth,
                frameHeight)) {
            Game.battle = true;
            sprite.setPosition(this.startX,
                    this.startY);
            active = false;
            state = 0;
            return;
        }
        // Squared distance from the chase anchor to the player's box centre; 6400 is 80 squared,
        // so the chase lasts while the player stays within 80 pixels of the anchor.
        if ((this.chaseX - (heroLeft + 16 / 2))
                * (this.chaseX - (heroLeft + 16 / 2))
                + (this.chaseY - (heroTop + 32 / 2))
                * (this.chaseY - (heroTop + 32 / 2)) <= 6400) {
            // The step ramps 0, 1, 2, 3 on successive calls, then holds at 4.
            final int step = (chaseStep < 4) ? (chaseStep++)
                    : 4;
            // Each edge flag moves the sprite toward the player on that axis; flags are tested
            // separately, so moves on both axes combine into a diagonal.
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x1) != 0x0) {
                sprite.translate(0, step);
            }
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x10) != 0x0) {
                sprite.translate(0, -step);
            }
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x100) != 0x0) {
                sprite.translate(step, 0);
            }
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x1000) != 0x0) {
                sprite.translate(-step, 0);
            }
        }
        else {
            // Out of range: head home, and the next chase restarts the step ramp.
            state = 2;
            chaseStep = 0;
        }
    }

    /**
     * Moves one pixel per axis per call, diagonally while both axes differ. The arrival test uses
     * the position from before this call's move, so state returns to 0 one call after the start is
     * reached.
     */
    public final void returnHome() {
        final int x = sprite.x;
        final int y = sprite.y;
        if (startX > x && startY > y) {
            sprite.setPosition(sprite.x + 1,
                    sprite.y + 1);
        }
        else if (startX > x && startY < y) {
            sprite.setPosition(sprite.x + 1,
                    sprite.y - 1);
        }
        else if (startX < x && startY > y) {
            sprite.setPosition(sprite.x - 1,
                    sprite.y + 1);
        }
        else if (startX < x && startY < y) {
            sprite.setPosition(sprite.x - 1,
                    sprite.y - 1);
        }
        else if (startX > x) {
            sprite.x++;
        }
        else if (startX < x) {
            sprite.x--;
        }
        else if (startY < y) {
            sprite.y--;
        }
        else if (startY > y) {
            sprite.y++;
        }
        if (x == startX && y == startY) {
            sprite.setPosition(startX, startY);
            state = 0;
        }
    }

    public final void patrol() {
        final int heroX = GameManager.player.getX();
        final int heroY = GameManager.player.getY() - 16;
        final int centerX = this.sprite.getX(0)
                + this.sprite.getWidth(0) / 2;
        final int centerY = this.sprite.getY(0)
                + this.sprite.getHeight(0) / 2;
        // The player's centre is taken 16 pixels above the player position and the monster's from
        // its frame; 1444 is 38 squared, so a player within 38 pixels starts a chase unless
        // Flags.monstersCalm is set.
        if ((heroX - centerX) * (heroX - centerX) + (heroY - centerY) * (heroY - centerY) <= 1444) {
            if (Flags.monstersCalm) {
                return;
            }
            state = 1;
            // The chase anchor sits 10 pixels right of and below the monster's centre.
            this.chaseX = centerX + 10;
            this.chaseY = centerY + 10;
            stepTimer = 0;
            reversed = initialReversed;
        }
        else if (!stuck) {
            updatePosition();
            if (stepTimer > 35) {
                stepTimer = 0;
                reversed = !reversed;
            }
            stepTimer += speed;
            // Moves one step of speed, with reversed adding here.
            switch (moveMode) {
                case 0: {
                    sprite.y = (reversed ? (sprite.y + speed)
                            : (sprite.y - speed));
                    break;
                }
                case 1: {
                    sprite.x = (reversed ? (sprite.x + speed)
                            : (sprite.x - speed));
                    break;
                }
                case 2: {
                    sprite
                            .setPosition(
                                    (reversed ? (sprite.x + speed)
                                            : (sprite.x - speed)),
                                    (reversed ? (sprite.y + speed)
                                            : (sprite.y - speed)));
                    break;
                }
            }
        }
    }

    /**
     * Tests every blocked tile, each 16 by 16 pixels at column times 16 and row times 16, against
     * the frame rectangle; with no map view there is no collision.
     */
    public final boolean collidesWithMap() {
        if (Input.gameManager.view == null) {
            return false;
        }
        final boolean[][] blocked = Input.gameManager.view.blocked;
        final int cols = Input.gameManager.view.cols;
        final int rows = Input.gameManager.view.rows;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (blocked[i][j]
                        && GameUtil.rectsOverlap(
                                j * 16,
                                i * 16,
                                16,
                                16,
                                sprite.getX(0),
                                sprite.getY(0),
                                sprite
                                        .getWidth(0),
                                sprite
                                        .getHeight(0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets bit 0x1 when the first rectangle lies above the second, 0x10 below, 0x100 left and
     * 0x1000 right, each allowing up to 2 pixels of overlap; bits can combine.
     */
    public final int edgeFlags(int sx, int sy, int sw,
            int sh, int ox, int oy, int ow, int oh) {
        int n = 0;
        if (sy + sh < oy + 3) {
            n = 1;
        }
        if (sy > oy + oh - 3) {
            n |= 16;
        }
        if (sx + sw < ox + 3) {
            n |= 256;
        }
        if (sx > ox + ow - 3) {
            n |= 0x1000;
        }
        return n;
    }
}
