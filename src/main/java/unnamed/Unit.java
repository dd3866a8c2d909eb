/*
 * Represents a map unit: it keeps its starting data from the map record, its current position,
 * stage, facing state and action, and an optional Character with stats. Its ActionAnimator sprite
 * is loaded on demand and may be dropped. readUnit builds units from a stream and chooses a plain
 * Unit or an Npc. draw also advances scripted moves started by moveToward, one step per frame.
 * save and load store the changing fields in one fixed order. The static paused and inBattle
 * flags, and the shared overlay sprite, apply to every unit at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Unit
implements MapObject,
Indexed {
    public boolean finished;
    /**
     * Holds the start values, read once by readUnit, that resetState restores.
     */
    private int startX;
    private int startY;
    private boolean visibleDefault;
    public short defaultStageId;
    public short defaultCharacterId;
    public byte defaultAction;
    public short slot;
    private short nameId;
    /**
     * Holds the position used while no sprite is loaded. setPosition and the step methods keep it
     * in step with the sprite.
     */
    private int posX;
    private int posY;
    public short stageId;
    public byte state;
    public byte depth;
    public byte side;
    private byte subState;
    /**
     * Is set from the record kind. Modes 0 and 2 own a Character, and modes 1 and 3 use
     * characterId directly as the sprite id.
     */
    private byte mode;
    /**
     * Action 9 is the one value under which applyState accepts a non-forced state change and
     * loadSprite applies speed timing.
     */
    private byte action;
    public ActionAnimator sprite;
    public Character stats;
    public boolean visible;
    public boolean drawable;
    private byte overlayIndex;
    /**
     * These are static, so one unit's resetState changes them for every unit.
     */
    public static boolean paused;
    public static boolean inBattle;
    public short characterId;
    public byte iconOverlay;
    private static final Image actionIcon;
    private boolean moving;
    private boolean followCamera;
    private byte moveDir;
    private short targetPos;
    private Callback onArrive;
    /**
     * One overlay sprite is shared by all units. draw moves it to each unit before drawing it, and
     * setOverlay changes its frame for everyone.
     */
    private static final AnimatedSprite overlay;

    public Unit(byte side) {
        this.finished = false;
        this.defaultStageId = 0;
        this.defaultAction = 9;
        this.depth = 1;
        this.side = 1;
        this.subState = 0;
        this.mode = 0;
        this.action = this.defaultAction;
        this.visible = true;
        this.drawable = true;
        this.overlayIndex = -1;
        this.iconOverlay = -1;
        // The side argument sets both depth and side, replacing the default of 1.
        this.depth = side;
        this.side = side;
    }

    public Unit() {
        this.finished = false;
        this.defaultStageId = 0;
        this.defaultAction = 9;
        this.depth = 1;
        this.side = 1;
        this.subState = 0;
        this.mode = 0;
        this.action = this.defaultAction;
        this.visible = true;
        this.drawable = true;
        this.overlayIndex = -1;
        this.iconOverlay = -1;
    }

    /**
     * Restores the start values from readUnit and builds a fresh Character. refreshState then
     * returns early, because state and subState were just set to the values it compares against.
     * The sprite is dropped last, so the next refreshAction loads it again.
     */
    public void resetState() {
        this.finished = false;
        Unit.inBattle = true;
        this.posX = this.startX;
        this.posY = this.startY;
        this.stageId = this.defaultStageId;
        paused = false;
        this.visible = this.visibleDefault;
        this.iconOverlay = -1;
        this.overlayIndex = -1;
        this.characterId = this.defaultCharacterId;
        this.action = this.defaultAction;
        this.subState = 0;
        this.state = 0;
        this.stats = null;
        this.setCharacter(this.characterId, this.mode);
        this.refreshState();
        this.sprite = null;
    }

    /**
     * Changes the template on the existing stats in place and reloads the sprite, so stats must
     * already exist.
     */
    public final void changeCharacter(int n) {
        this.characterId = (short)n;
        GameManager.heroConfig.changeTemplate(this.stats, n, true);
        this.refreshAction();
    }

    public final void setCharacter(int characterId, byte mode) {
        this.characterId = (short)characterId;
        this.mode = mode;
        // Only modes 0 and 2 get a Character, and it is created fresh each time, replacing any
        // earlier stats.
        if (mode == 0 || mode == 2) {
            this.stats = GameManager.heroConfig.createCharacter(characterId);
            this.stats.auxId = this.slot;
            this.stats.nameId = this.nameId;
        }
    }

    public final void setLevel(int n) {
        if (this.stats != null) {
            this.stats.setLevel(n);
        }
    }

    public final void resetEnergy() {
        if (this.stats != null) {
            this.stats.resetEnergy();
        }
    }

    public final void setDefaultAction(byte action) {
        this.action = action;
        this.defaultAction = action;
    }

    /**
     * Does nothing unless subState is nonzero, because applyState skips unchanged values. After a
     * walk step has set subState to 1, it resets the sprite to subState 0.
     */
    public final void refreshState() {
        this.setState(this.state);
    }

    public final void setState(byte state) {
        this.applyState(state, (byte)0, false);
    }

    public final void setStateFlag(byte state, boolean force) {
        this.applyState(state, (byte)0, force);
    }

    /**
     * Without force, the change is skipped when nothing differs or when the action is not 9. A
     * forced change always reaches the sprite, so the sprite must be loaded.
     */
    private final void applyState(byte state, byte subState, boolean force) {
        if (!force) {
            if (this.state == state && this.subState == subState) {
                return;
            }
            if (this.action != 9) {
                return;
            }
        }
        this.state = state;
        this.subState = subState;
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

    public final void setOverlay(byte index) {
        this.overlayIndex = index;
        if (index == -1) {
            overlay.setFrame(0);
        } else {
            overlay.setFrame(index);
        }
    }

    /**
     * Faces the direction with subState 1 and moves by the current speed. It always returns false.
     */
    public final boolean stepForward(byte dir) {
        this.applyState(dir, (byte)1, false);
        Unit.moveSprite(this.sprite, dir, this.getSpeed());
        this.posX = this.sprite.x;
        this.posY = this.sprite.y;
        return false;
    }

    /**
     * Moves opposite to the current state's direction. For example, in state 0 the unit moves in
     * negative y.
     */
    public final boolean stepBack() {
        Unit.moveSprite(this.sprite, this.state, -this.getSpeed());
        this.posX = this.sprite.x;
        this.posY = this.sprite.y;
        return false;
    }

    public final int getSpeed() {
        return this.sprite.speed;
    }

    public final void setSpeed(int n) {
        // The clamp keeps the divisor in 2 to 40, so 320 / n runs from 8 to 160. For example, a
        // speed of 8 gives 40.
        if (n > 40) {
            n = 40;
        }
        if (n < 2) {
            n = 2;
        }
        this.sprite.speed = (byte)n;
        this.sprite.applySpeed((short)(320 / n));
    }

    public final void setAction(int n) {
        this.action = (byte)n;
        if (this.sprite != null) {
            this.sprite.setAction(this.action);
        }
    }

    /**
     * Tiles are 16 pixels. The unit is shifted so the sprite's centre lands on the tile corner.
     * For example, tile 3 gives px 48, and a centre x of 56 puts the unit at 40.
     */
    public final void setTilePos(int tileX, int tileY) {
        int px = tileX * 16;
        int py = tileY * 16;
        this.sprite.setPosition(px, py);
        this.setPosition(px - (this.sprite.getCenterX(0) - px), py - (this.sprite.getCenterY(0) - py));
    }

    /**
     * Only records the move, and draw carries it out. Each step goes along dir, not toward the
     * target's side, so the dir passed in decides whether the unit approaches the target.
     */
    public final void moveToward(byte dir, int target, boolean followCamera, Callback onArrive) {
        this.moving = true;
        this.moveDir = dir;
        this.targetPos = (short)target;
        this.followCamera = followCamera;
        this.onArrive = null;
        this.onArrive = onArrive;
    }

    public final void draw(TranslatedCanvas g) {
        if (this.moving) {
            int n = this.getSpeed();
            // move types 2 and 3 are horizontal, the others vertical
            if (this.moveDir == 2 || this.moveDir == 3) {
                // A remaining distance no larger than one step snaps the unit to the target. For
                // example, with x = 100, a target of 90 and a speed of 4, the unit steps to 96 and
                // 92, then snaps to 90.
                if (this.getX() > this.targetPos) {
                    if (this.getX() - this.targetPos <= n) {
                        this.setPosition(this.targetPos, this.getY());
                    } else {
                        this.stepForward(this.moveDir);
                    }
                } else if (this.getX() < this.targetPos) {
                    if (this.targetPos - this.getX() <= n) {
                        this.setPosition(this.targetPos, this.getY());
                    } else {
                        this.stepForward(this.moveDir);
                    }
                }
                // On arrival, the walk subState is cleared and the callback runs once, then is
                // cleared.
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
                        this.stepForward(this.moveDir);
                    }
                } else if (this.getY() < this.targetPos) {
                    if (this.targetPos - this.getY() <= n) {
                        this.setPosition(this.getX(), this.targetPos);
                    } else {
                        this.stepForward(this.moveDir);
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
            if (this.followCamera) {
                GameManager.camera.centerOn(this);
            }
        }
        // Movement still advances while the unit is hidden or off screen, and only the drawing is
        // skipped.
        if (!this.visible || !this.drawable) return;
        this.sprite.draw(g);
        // While the view is paused, the sprite is drawn without the action icon or the overlay.
        if (Input.gameManager.view.paused) return;
        if (this.iconOverlay > -1) {
            g.drawImageRegionAligned(actionIcon, this.sprite.x, this.sprite.getY(0), 18, 18, 0, this.iconOverlay, 33);
        }
        if (this.overlayIndex <= -1) return;
        int n = this.sprite.getY(0);
        overlay.setPosition(this.sprite.x, n);
        overlay.draw(g);
    }

    /**
     * Recreates the missing stats from slot rather than characterId. It then loads the sprite and
     * applies the stored state directly, without the checks in applyState.
     */
    public final void refreshAction() {
        if (this.mode == 0 || this.mode == 2) {
            if (this.stats == null) {
                this.stats = GameManager.heroConfig.createCharacter(this.slot);
                this.stats.auxId = this.slot;
                this.stats.nameId = this.nameId;
            }
        }
        this.loadSprite(this.mode == 1 || this.mode == 3 ? this.characterId : this.stats.spriteId);
        this.sprite.setState(this.state, this.subState);
    }

    public final void loadSprite(int n) {
        this.sprite = GameManager.modeConfig.getSprite(n);
        this.sprite.setAction(this.action);
        // Speed timing is applied only for action 9, using the same 320 / speed rule as setSpeed.
        if (this.action == 9) {
            this.sprite.applySpeed((short)(320 / this.sprite.speed));
        }
        this.sprite.setPosition(this.posX, this.posY);
    }

    public final void setPosition(int x, int y) {
        if (this.sprite != null) {
            this.sprite.setPosition(x, y);
        }
        this.posX = x;
        this.posY = y;
    }

    public final int getDepth() {
        return this.depth;
    }

    /**
     * Reads from the sprite when one is loaded and from the stored position otherwise.
     */
    public final int getX() {
        if (this.sprite != null) {
            return this.sprite.x;
        }
        return this.posX;
    }

    public final int getY() {
        if (this.sprite != null) {
            return this.sprite.y;
        }
        return this.posY;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Setting the same stage again does nothing. A new stage has the game manager activate the
     * unit.
     */
    public final void setStage(int n) {
        if (this.stageId == n) return;
        this.stageId = (short)n;
        Input.gameManager.activateUnit(this);
    }

    public final void updateVisibility(MapCamera camera) {
        // While paused, drawable follows visible alone. Otherwise the sprite's bounds must also
        // overlap the camera viewport, so the sprite must be loaded.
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
        int left = this.getX() + this.sprite.offsetX;
        int top = this.getY() + this.sprite.offsetY;
        int width = this.sprite.getBoundsWidth();
        int height = this.sprite.getBoundsHeight();
        this.drawable = GameUtil.rectHit(rectangle, left, top, width, height);
    }

    /**
     * The field order must match load exactly. The stats are written only for modes 0 and 2, and
     * mode is not stored, because it comes from the map record.
     */
    public void save(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(this.posX);
        dataOutputStream.writeShort(this.posY);
        dataOutputStream.writeShort(this.stageId);
        dataOutputStream.writeByte(this.action);
        dataOutputStream.writeBoolean(this.visible);
        dataOutputStream.writeShort(this.characterId);
        dataOutputStream.writeByte(this.state);
        if (this.mode == 0 || this.mode == 2) {
            this.stats.write(dataOutputStream);
        }
        dataOutputStream.writeBoolean(this.finished);
    }

    public void load(DataInputStream dataInputStream) throws IOException {
        this.posX = dataInputStream.readShort();
        this.posY = dataInputStream.readShort();
        this.stageId = dataInputStream.readShort();
        this.action = dataInputStream.readByte();
        this.visible = dataInputStream.readBoolean();
        this.characterId = dataInputStream.readShort();
        this.state = dataInputStream.readByte();
        // setCharacter makes new stats for modes 0 and 2 before they are read from the stream.
        this.setCharacter(this.characterId, this.mode);
        if (this.mode == 0 || this.mode == 2) {
            this.stats.read(dataInputStream);
        }
        this.finished = dataInputStream.readBoolean();
    }

    public static final Unit readUnit(DataInputStream dataInputStream) throws IOException {
        byte kind = dataInputStream.readByte();
        // Kind 0 makes a plain Unit and every other kind makes an Npc. The kind also becomes the
        // mode.
        Unit unit = kind == 0 ? new Unit() : new Npc();
        unit.setSlot(dataInputStream.readShort());
        unit.nameId = dataInputStream.readShort();
        unit.startX = dataInputStream.readShort();
        unit.posX = unit.startX;
        unit.startY = dataInputStream.readShort();
        unit.posY = unit.startY;
        unit.visibleDefault = dataInputStream.readBoolean();
        unit.visible = unit.visibleDefault;
        unit.defaultStageId = dataInputStream.readShort();
        unit.stageId = unit.defaultStageId;
        unit.defaultCharacterId = dataInputStream.readShort();
        unit.setCharacter(unit.defaultCharacterId, kind);
        unit.defaultAction = dataInputStream.readByte();
        // A stored action of -1 means action 9.
        unit.defaultAction = unit.defaultAction == -1 ? (byte)9 : unit.defaultAction;
        unit.action = unit.defaultAction;
        unit.refreshState();
        // Only kinds 1 and 2 go on to read an NPC label and its child actions. Other kinds return
        // here.
        if (kind != 1) {
            if (kind != 2) return unit;
        }
        Npc npc = (Npc)unit;
        npc.label = new RichText(dataInputStream.readUTF());
        byte count = dataInputStream.readByte();
        if (count <= 0) return unit;
        int n = 0;
        while (n < count) {
            npc.addChild(Npc.readAction(dataInputStream, npc));
            ++n;
        }
        return unit;
    }

    /**
     * Direction 0 adds to y, 1 subtracts from y, 2 subtracts from x and 3 adds to x. Any other
     * value leaves the sprite in place.
     */
    private static final void moveSprite(ActionAnimator animator, byte dir, int step) {
        switch (dir) {
            case 0: {
                animator.translate(0, step);
                return;
            }
            case 1: {
                animator.translate(0, -step);
                return;
            }
            case 2: {
                animator.translate(-step, 0);
                return;
            }
            case 3: {
                animator.translate(step, 0);
                return;
            }
        }
    }

    /**
     * Returns the sprite's y position relative to the camera. It needs a loaded sprite.
     */
    public final int getIndex() {
        return this.sprite.getY(0) - GameManager.camera.getY();
    }

    static {
        paused = false;
        inBattle = false;
        actionIcon = GameData.loadImage("action_icon");
        overlay = new AnimatedSprite(GameData.loadBytes("fh", (byte)1), GameData.loadImage("fh"));
    }
}
