package unnamed;

public final class Monster {

    private static final AnimatedSprite SPRITE_DEF = new AnimatedSprite(
            "/mingguai.sprite", "/mingguai.png");

    private AnimatedSprite sprite = new AnimatedSprite();

    private int moveMode; // 0 vertical; 1 horizontal; 2
                          // diagonal
    private boolean facingLeft = false;

    private boolean active = true;

    private int startX;
    private int startY;
    private int x;
    private int y;
    private int speed = 1;
    private int state;

    private boolean initialFacing;
    private MapCamera hitBox = GameManager.rng;
    private boolean stuck = false;
    private int stepTimer = 0;
    private int idleTimer = 0;
    private int targetX;
    private int targetY;

    private int attackCount;

    public Monster(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.x = startX;
        this.y = startY;
        sprite.setSprite(Monster.SPRITE_DEF);
        sprite.setPosition(startX, startY);

        moveMode = GameUtil.randomBelow(1);
        facingLeft = GameUtil.randomBelow(1) != 0;
        initialFacing = facingLeft;

        if (collidesWithMap()) {
            stuck = true;
        }
    }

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
                chasePlayer();
                break;
            }
            case 1: {
                attackPlayer();
                break;
            }
            case 2: {
                returnHome();
                break;
            }
        }
    }

    public final void updatePosition() {
        switch (moveMode) {
            case 0:
                targetX = sprite.x;
                targetY = facingLeft ? sprite.y
                        - speed
                        : sprite.y + speed;
                break;
            case 1:
                targetX = facingLeft ? sprite.x
                        - speed
                        : sprite.x + speed;
                targetY = sprite.y;
                break;
            case 2:
                targetX = facingLeft ? sprite.x
                        - speed
                        : sprite.x + speed;
                targetY = facingLeft ? sprite.y
                        - speed
                        : sprite.y + speed;
                break;
        }
        if (collidesWithMap()) {
            facingLeft = !facingLeft;
            sprite.setPosition(targetX, targetY);
        }
    }

    public final void render(TranslatedCanvas g) {
        if (active) {
            sprite.setOffset(-hitBox.getX(), -hitBox
                    .getY());
            sprite.draw(g);
        }
    }

    public final void attackPlayer() {
        final int frameX = sprite.getX(0);
        final int frameY = sprite.getY(0);
        final int frameWidth = sprite.getWidth(0);
        final int frameHeight = sprite.getHeight(0);
        final int heroLeft = GameManager.player.getX() - 8;
        final int heroTop = GameManager.player.getY() - 32;
        final int startY = 0;
        final int startX = 0;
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
        if ((this.x - (heroLeft + 16 / 2))
                * (this.x - (heroLeft + 16 / 2))
                + (this.y - (heroTop + 32 / 2))
                * (this.y - (heroTop + 32 / 2)) <= 6400) {
            final int n9 = (attackCount < 4) ? (attackCount++)
                    : 4;
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x1) != 0x0) {
                sprite.translate(0, n9);
            }
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x10) != 0x0) {
                sprite.translate(0, -n9);
            }
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x100) != 0x0) {
                sprite.translate(n9, 0);
            }
            if ((edgeFlags(frameX, frameY, frameWidth,
                    frameHeight, heroLeft, heroTop,
                    16, 32) & 0x1000) != 0x0) {
                sprite.translate(-n9, 0);
            }
        }
        else {
            state = 2;
            attackCount = 0;
        }
    }

    public final void returnHome() {
        final int x = sprite.x;
        final int y = sprite.y;
        final int n = 0;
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

    public final void chasePlayer() {
        final int x = GameManager.player.getX();
        final int y = GameManager.player.getY() - 16;
        final int n = this.sprite.getX(0)
                + this.sprite.getWidth(0) / 2;
        final int n2 = this.sprite.getY(0)
                + this.sprite.getHeight(0) / 2;
        if ((x - n) * (x - n) + (y - n2) * (y - n2) <= 1444) {
            if (Flags.enabled) {
                return;
            }
            state = 1;
            this.x = n + 10;
            this.y = n2 + 10;
            stepTimer = 0;
            facingLeft = initialFacing;
        }
        else if (!stuck) {
            updatePosition();
            if (stepTimer > 35) {
                stepTimer = 0;
                facingLeft = !facingLeft;
            }
            stepTimer += speed;
            switch (moveMode) {
                case 0: {
                    sprite.y = (facingLeft ? (sprite.y + speed)
                            : (sprite.y - speed));
                    break;
                }
                case 1: {
                    sprite.x = (facingLeft ? (sprite.x + speed)
                            : (sprite.x - speed));
                    break;
                }
                case 2: {
                    sprite
                            .setPosition(
                                    (facingLeft ? (sprite.x + speed)
                                            : (sprite.x - speed)),
                                    (facingLeft ? (sprite.y + speed)
                                            : (sprite.y - speed)));
                    break;
                }
            }
        }
    }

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
