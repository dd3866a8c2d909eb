package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Buff extends StatusEffect {
    public byte kind;
    public short maxHp,speed;
    public short range;
    public short[] stats;
    public EffectAnimation owner;

    public Buff() {
        this.kind = 1;
        this.stats = null;
    }

    public final void setStat(final byte index, final short value) {
        if (this.stats == null) {
            this.stats = new short[] { 0, 0, 0, 0, 0, 1 };
        }
        this.stats[index] = value;
    }

    public final void apply() {
        super.apply();
        if (this.getHp() > 0 && this.isAlive()) {
            this.target.queueSprite(this.getHp());
        }
    }

    public final void revert() {
        super.revert();
        if (this.isAlive()) {
            this.target.restoreSprite();
        }
    }

    public final void draw(final TranslatedCanvas translatedCanvas, final int x, final int y, final int size) {
        translatedCanvas.drawImageRegionAligned(Item.iconImage, x, y, size, size, 0, this.getAttack() - 1, 0);
    }

    public final short getAttack() {
        return this.stats[0];
    }

    public final byte getDefense() {
        return (byte) this.stats[1];
    }

    public final short getHp() {
        return this.stats[2];
    }

    public final boolean isAlive() {
        if (this.stats[3] > 0) {
            return true;
        }
        return false;
    }

    public final boolean isFrozen() {
        if (this.stats[4] > 0) {
            return true;
        }
        return false;
    }

    public final short getCooldown() {
        return this.stats[5];
    }

    public static final Buff read(final DataInputStream dataInputStream) throws IOException {
        final Buff unit = new Buff();
        unit.setStat((byte)5, dataInputStream.readShort());
        unit.setStat((byte)0, dataInputStream.readShort());
        unit.type = dataInputStream.readByte();
        unit.value = dataInputStream.readInt();
        unit.mode = dataInputStream.readInt();
        unit.setStat((byte)1, (short)dataInputStream.readByte());
        unit.setStat((byte)4, (short) (dataInputStream.readBoolean() ? 1 : 0));
        unit.extra = dataInputStream.readShort();
        final short hp = dataInputStream.readShort();
        unit.setStat((byte)2, hp);
        unit.setStat((byte)3, (short)((hp > 0) ? 1 : 0));
        unit.range = dataInputStream.readShort();
        return unit;
    }

    public final Buff copy() {
        final Buff unit = new Buff();
        if (this.stats != null) {
            unit.stats = new short[this.stats.length];
            System.arraycopy(this.stats, 0, unit.stats, 0, this.stats.length);
        }
        unit.type = this.type;
        unit.value = this.value;
        unit.mode = this.mode;
        unit.extra = this.extra;
        unit.range = this.range;
        return unit;
    }
}
