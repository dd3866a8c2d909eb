package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Unit
implements MapObject,
Indexed {
    public boolean finished;
    private int startX;
    private int startY;
    private boolean visibleDefault;
    public short defaultLayer;
    public short defaultActionId;
    public byte defaultDetail;
    public short slot;
    private short nameId;
    private int fallbackX;
    private int fallbackY;
    public short layer;
    public byte state;
    public byte tier;
    public byte side;
    private byte subState;
    private byte mode;
    private byte detail;
    public ActionAnimator sprite;
    public Character stats;
    public boolean visible;
    public boolean drawable;
    private byte overlayIndex;
    public static boolean paused;
    public static boolean inBattle;
    public short actionId;
    public byte iconOverlay;
    private static final Image actionIcon;
    private boolean moving;
    private boolean notifyArrive;
    private byte moveType;
    private short targetPos;
    private Callback onArrive;
    private static final AnimatedSprite overlay;

    public Unit(byte side) {
        this.finished = false;
        this.defaultLayer = 0;
        this.defaultDetail = 9;
        this.tier = 1;
        this.side = 1;
        this.subState = (byte)0;
        this.mode = (byte)0;
        this.detail = this.defaultDetail;
        this.visible = true;
        this.drawable = true;
        this.overlayIndex = (byte)-1;
        this.iconOverlay = (byte)-1;
        this.tier = side;
        this.side = side;
    }

    public Unit() {
        this.finished = false;
        this.defaultLayer = 0;
        this.defaultDetail = 9;
        this.tier = 1;
        this.side = 1;
        this.subState = (byte)0;
        this.mode = (byte)0;
        this.detail = this.defaultDetail;
        this.visible = true;
        this.drawable = true;
        this.overlayIndex = (byte)-1;
        this.iconOverlay = (byte)-1;
    }

    public void resetState() {
        this.finished = false;
        Unit.inBattle = true;
        this.fallbackX = this.startX;
        this.fallbackY = this.startY;
        this.layer = this.defaultLayer;
        paused = false;
        this.visible = this.visibleDefault;
        this.iconOverlay = (byte)-1;
        this.overlayIndex = (byte)-1;
        this.actionId = this.defaultActionId;
        this.detail = this.defaultDetail;
        this.subState = (byte)0;
        this.state = (byte)0;
        this.stats = null;
        this.setActionAndMode(this.actionId, this.mode);
        this.refreshState();
        this.sprite = null;
    }

    public final void changeAction(int n) {
        this.actionId = (short)n;
        GameManager.heroConfig.relocate(this.stats, n, true);
        this.refreshAction();
    }

    public final void setActionAndMode(int n, byte by) {
        this.actionId = (short)n;
        this.mode = by;
        if (by == 0 || by == 2) {
            this.stats = GameManager.heroConfig.createCharacter(n);
            this.stats.auxId = this.slot;
            this.stats.nameId = this.nameId;
        }
    }

    public final void setFrameIndex(int n) {
        if (this.stats != null) {
            this.stats.setLevel(n);
        }
    }

    public final void resetFrame() {
        if (this.stats != null) {
            this.stats.resetEnergy();
        }
    }

    public final void setDefaultDetail(byte by) {
        this.detail = by;
        this.defaultDetail = by;
    }

    public final void refreshState() {
        this.setState(this.state);
    }

    public final void setState(byte by) {
        this.applyState(by, (byte)0, false);
    }

    public final void setStateFlag(byte by, boolean bl) {
        this.applyState(by, (byte)0, bl);
    }

    private final void applyState(byte by, byte by2, boolean bl) {
        if (!bl) {
            if (this.state == by && this.subState == by2) {
                return;
            }
            if (this.detail != 9) {
                return;
            }
        }
        this.state = by;
        this.subState = by2;
        this.sprite.setState(this.state, this.subState);
    }

    public final void setSlot(int n) {
        this.slot = (short)n;
    }

    public final void refresh() {
        if (Unit.inBattle) {
            return;
        }
        this.refreshState();
        if (GameManager.player != null && !GameManager.player.equals(this)) {
            this.sprite = null;
        }
    }

    public final String getNameText() {
        return GameData.getString(this.nameId);
    }

    public final void setOverlay(byte by) {
        this.overlayIndex = by;
        if (by == -1) {
            overlay.setFrame(0);
        } else {
            overlay.setFrame(by);
        }
    }

    public final boolean startMove(byte by) {
        this.applyState(by, (byte)1, false);
        Unit.moveSprite(this.sprite, by, this.getSpeed());
        this.fallbackX = this.sprite.x;
        this.fallbackY = this.sprite.y;
        return false;
    }

    public final boolean continueMove() {
        Unit.moveSprite(this.sprite, this.state, -this.getSpeed());
        this.fallbackX = this.sprite.x;
        this.fallbackY = this.sprite.y;
        return false;
    }

    public final int getSpeed() {
        return this.sprite.speed;
    }

    public final void setSpeed(int n) {
        if (n > 40) {
            n = 40;
        }
        if (n < 2) {
            n = 2;
        }
        this.sprite.speed = (byte)n;
        this.sprite.setDamage((short)(320 / n));
    }

    public final void setDetailLevel(int n) {
        this.detail = (byte)n;
        if (this.sprite != null) {
            this.sprite.setAction(this.detail);
        }
    }

    public final void setTilePos(int n, int n2) {
        int n3 = n * 16;
        int n4 = n2 * 16;
        this.sprite.setPosition(n3, n4);
        this.setPosition(n3 - (this.sprite.getCenterX(0) - n3), n4 - (this.sprite.getCenterY(0) - n4));
    }

    public final void moveToward(byte by, int n, boolean bl, Callback onArrive) {
        this.moving = true;
        this.moveType = by;
        this.targetPos = (short)n;
        this.notifyArrive = bl;
        this.onArrive = null;
        this.onArrive = onArrive;
    }

    public final void draw(TranslatedCanvas g) {
        if (this.moving) {
            int n = this.getSpeed();
            // move types 2 and 3 are horizontal, the others vertical
            if (this.moveType == 2 || this.moveType == 3) {
                if (this.getX() > this.targetPos) {
                    if (this.getX() - this.targetPos <= n) {
                        this.setPosition(this.targetPos, this.getY());
                    } else {
                        this.startMove(this.moveType);
                    }
                } else if (this.getX() < this.targetPos) {
                    if (this.targetPos - this.getX() <= n) {
                        this.setPosition(this.targetPos, this.getY());
                    } else {
                        this.startMove(this.moveType);
                    }
                }
                if (this.getX() == this.targetPos) {
                    this.refreshState();
                    this.moving = false;
                    if (this.onArrive != null) {
                        this.onArrive.call();
                        this.onArrive = null;
                    }
                }
            } else {
                if (this.getY() > this.targetPos) {
                    if (this.getY() - this.targetPos <= n) {
                        this.setPosition(this.getX(), this.targetPos);
                    } else {
                        this.startMove(this.moveType);
                    }
                } else if (this.getY() < this.targetPos) {
                    if (this.targetPos - this.getY() <= n) {
                        this.setPosition(this.getX(), this.targetPos);
                    } else {
                        this.startMove(this.moveType);
                    }
                }
                if (this.getY() == this.targetPos) {
                    this.refreshState();
                    this.moving = false;
                    if (this.onArrive != null) {
                        this.onArrive.call();
                        this.onArrive = null;
                    }
                }
            }
            if (this.notifyArrive) {
                GameManager.rng.centerOn(this);
            }
        }
        if (!this.visible || !this.drawable) return;
        this.sprite.draw(g);
        if (Input.gameManager.view.paused) return;
        if (this.iconOverlay > -1) {
            g.drawImageRegionAligned(actionIcon, this.sprite.x, this.sprite.getY(0), 18, 18, 0, this.iconOverlay, 33);
        }
        if (this.overlayIndex <= -1) return;
        int n = this.sprite.getY(0);
        overlay.setPosition(this.sprite.x, n);
        overlay.draw(g);
    }

    public final void refreshAction() {
        if (this.mode == 0 || this.mode == 2) {
            if (this.stats == null) {
                this.stats = GameManager.heroConfig.createCharacter(this.slot);
                this.stats.auxId = this.slot;
                this.stats.nameId = this.nameId;
            }
        }
        this.loadSprite(this.mode == 1 || this.mode == 3 ? this.actionId : this.stats.classId);
        this.sprite.setState(this.state, this.subState);
    }

    public final void loadSprite(int n) {
        this.sprite = GameManager.modeConfig.getSprite(n);
        this.sprite.setAction(this.detail);
        if (this.detail == 9) {
            this.sprite.setDamage((short)(320 / this.sprite.speed));
        }
        this.sprite.setPosition(this.fallbackX, this.fallbackY);
    }

    public final void setPosition(int n, int n2) {
        if (this.sprite != null) {
            this.sprite.setPosition(n, n2);
        }
        this.fallbackX = n;
        this.fallbackY = n2;
    }

    public final int getWidth() {
        return this.tier;
    }

    public final int getX() {
        if (this.sprite != null) {
            return this.sprite.x;
        }
        return this.fallbackX;
    }

    public final int getY() {
        if (this.sprite != null) {
            return this.sprite.y;
        }
        return this.fallbackY;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setLayer(int n) {
        if (this.layer == n) return;
        this.layer = (short)n;
        Input.gameManager.activateUnit(this);
    }

    public final void updateVisibility(MapCamera camera) {
        if (paused) {
            if (!this.visible) {
                this.drawable = false;
                return;
            }
            this.drawable = true;
            return;
        }
        if (!this.visible) {
            this.drawable = false;
            return;
        }
        Rect rectangle = camera.viewport;
        int n = this.getX() + this.sprite.offsetX;
        int n2 = this.getY() + this.sprite.offsetY;
        int n3 = this.sprite.getWidth3();
        int n4 = this.sprite.getHeight2();
        this.drawable = GameUtil.rectHit((Rect)rectangle, (int)n, (int)n2, (int)n3, (int)n4);
    }

    public void save(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort((int)this.fallbackX);
        dataOutputStream.writeShort((int)this.fallbackY);
        dataOutputStream.writeShort((int)this.layer);
        dataOutputStream.writeByte((int)this.detail);
        dataOutputStream.writeBoolean(this.visible);
        dataOutputStream.writeShort((int)this.actionId);
        dataOutputStream.writeByte((int)this.state);
        if (this.mode == 0 || this.mode == 2) {
            this.stats.write(dataOutputStream);
        }
        dataOutputStream.writeBoolean(this.finished);
    }

    public void load(DataInputStream dataInputStream) throws IOException {
        this.fallbackX = dataInputStream.readShort();
        this.fallbackY = dataInputStream.readShort();
        this.layer = (short)dataInputStream.readShort();
        this.detail = dataInputStream.readByte();
        this.visible = dataInputStream.readBoolean();
        this.actionId = (short)dataInputStream.readShort();
        this.state = dataInputStream.readByte();
        this.setActionAndMode(this.actionId, this.mode);
        if (this.mode == 0 || this.mode == 2) {
            this.stats.read(dataInputStream);
        }
        this.finished = dataInputStream.readBoolean();
    }

    public static final Unit readUnit(DataInputStream dataInputStream) throws IOException {
        byte by = dataInputStream.readByte();
        Object object = null;
        Unit unit2 = by == 0 ? new Unit() : new Npc();
        unit2.setSlot(dataInputStream.readShort());
        unit2.nameId = dataInputStream.readShort();
        unit2.startX = dataInputStream.readShort();
        unit2.fallbackX = unit2.startX;
        unit2.startY = dataInputStream.readShort();
        unit2.fallbackY = unit2.startY;
        unit2.visibleDefault = dataInputStream.readBoolean();
        unit2.visible = unit2.visibleDefault;
        unit2.defaultLayer = (short)dataInputStream.readShort();
        unit2.layer = unit2.defaultLayer;
        unit2.defaultActionId = (short)dataInputStream.readShort();
        unit2.setActionAndMode(unit2.defaultActionId, by);
        unit2.defaultDetail = dataInputStream.readByte();
        unit2.defaultDetail = unit2.defaultDetail == -1 ? (byte)9 : unit2.defaultDetail;
        unit2.detail = unit2.defaultDetail;
        unit2.refreshState();
        if (by != 1) {
            if (by != 2) return unit2;
        }
        Npc scene = (Npc)unit2;
        scene.label = new RichText(dataInputStream.readUTF());
        by = dataInputStream.readByte();
        if (by <= 0) return unit2;
        int n = 0;
        while (n < by) {
            scene.addChild(Npc.readScene((DataInputStream)dataInputStream, scene));
            ++n;
        }
        return unit2;
    }

    private static final void moveSprite(ActionAnimator animator, byte by, int n) {
        switch (by) {
            case 0: {
                animator.translate(0, n);
                return;
            }
            case 1: {
                animator.translate(0, -n);
                return;
            }
            case 2: {
                animator.translate(-n, 0);
                return;
            }
            case 3: {
                animator.translate(n, 0);
                return;
            }
        }
    }

    public final int getIndex() {
        return this.sprite.getY(0) - GameManager.rng.getY();
    }

    static {
        paused = false;
        inBattle = false;
        actionIcon = GameData.loadImage("action_icon");
        overlay = new AnimatedSprite(GameData.loadBytes("fh", (byte)1), GameData.loadImage("fh"));
    }
}
