/*
 * Describes a status effect and keeps six short values in stats: icon, max stacks, sprite id, the
 * flags read by hasSprite() and endsOnHit(), and the id. apply() and revert() extend the parent
 * behaviour by switching the target's sprite while the effect lasts. read() fills the fields in
 * stream order. copy() duplicates the stats array, so a copy can be changed on its own.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Buff extends StatusEffect {
    public byte stacks;
    public short flags,rounds;
    public short guardId;
    public short[] stats;
    public EffectAnimation animation;

    public Buff() {
        this.stacks = 1;
        this.stats = null;
    }

    public final void setStat(final byte index, final short value) {
        if (this.stats == null) {
            // The array is created on first use. Slot 5 (the id) starts at 1 and the others at 0.
            // The getters below read stats directly, so they need setStat() or read() first.
            this.stats = new short[] { 0, 0, 0, 0, 0, 1 };
        }
        this.stats[index] = value;
    }

    public final void apply() {
        super.apply();
        // A sprite is queued only when the sprite id is positive and the sprite flag is set.
        if (this.getSpriteId() > 0 && this.hasSprite()) {
            this.target.queueSprite(this.getSpriteId());
        }
    }

    public final void revert() {
        super.revert();
        if (this.hasSprite()) {
            this.target.restoreSprite();
        }
    }

    public final void draw(final TranslatedCanvas translatedCanvas, final int x, final int y, final int size) {
        // Icon numbers start at 1, so one is subtracted to get the frame.
        translatedCanvas.drawImageRegionAligned(Item.iconImage, x, y, size, size, 0, this.getIcon() - 1, 0);
    }

    public final short getIcon() {
        return this.stats[0];
    }

    public final byte getMaxStacks() {
        return (byte) this.stats[1];
    }

    public final short getSpriteId() {
        return this.stats[2];
    }

    public final boolean hasSprite() {
        if (this.stats[3] > 0) {
            return true;
        }
        return false;
    }

    public final boolean endsOnHit() {
        if (this.stats[4] > 0) {
            return true;
        }
        return false;
    }

    public final short getId() {
        return this.stats[5];
    }

    public static final Buff read(final DataInputStream dataInputStream) throws IOException {
        // Fields come in this fixed order: id, icon, type, value, mode, max stacks, the
        // ends-on-hit boolean, extra, sprite id and guardId. The sprite flag is not stored in the
        // stream; it is set when the sprite id is above 0.
        final Buff buff = new Buff();
        buff.setStat((byte)5, dataInputStream.readShort());
        buff.setStat((byte)0, dataInputStream.readShort());
        buff.type = dataInputStream.readByte();
        buff.value = dataInputStream.readInt();
        buff.mode = dataInputStream.readInt();
        buff.setStat((byte)1, dataInputStream.readByte());
        buff.setStat((byte)4, (short) (dataInputStream.readBoolean() ? 1 : 0));
        buff.extra = dataInputStream.readShort();
        final short spriteId = dataInputStream.readShort();
        buff.setStat((byte)2, spriteId);
        buff.setStat((byte)3, (short)((spriteId > 0) ? 1 : 0));
        buff.guardId = dataInputStream.readShort();
        return buff;
    }

    /**
     * stacks, flags, rounds and animation are not copied, and stacks starts again at 1.
     */
    public final Buff copy() {
        final Buff buff = new Buff();
        if (this.stats != null) {
            buff.stats = new short[this.stats.length];
            System.arraycopy(this.stats, 0, buff.stats, 0, this.stats.length);
        }
        buff.type = this.type;
        buff.value = this.value;
        buff.mode = this.mode;
        buff.extra = this.extra;
        buff.guardId = this.guardId;
        return buff;
    }
}
