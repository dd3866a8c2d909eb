/*
 * Holds one numeric stat as four parts: a base, a gain from level, a flat bonus and a percentage
 * bonus, which getValue() adds together. The percentage applies only to the base plus the level
 * gain, not to the flat bonus. Every setter ends in onChange() so subclasses can react to any
 * change. write() and read() must keep the same order of four ints: base, level gain, bonus,
 * percent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Attribute {

	public byte id;

	public int base;

	public int bonus;

	public int percentBonus;

	public byte levelStep;

	private int levelGain;

	public void write(final DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(this.base);
		dataOutputStream.writeInt(this.levelGain);
		dataOutputStream.writeInt(this.bonus);
		dataOutputStream.writeInt(this.percentBonus);
	}

	public void read(final DataInputStream dataInputStream) throws IOException {
		this.base = dataInputStream.readInt();
		this.levelGain = dataInputStream.readInt();
		this.bonus = dataInputStream.readInt();
		this.percentBonus = dataInputStream.readInt();
	}

	public int getBaseValue() {
		return this.base + this.levelGain;
	}

	public int getBonusValue() {
		return this.bonus + this.getPercentValue();
	}

	public final void setBase(final int base) {
		this.base = base;
		this.onChange();
	}

	public final void addBase(final int amount) {
		this.base += amount;
		this.onChange();
	}

	public final void setLevel(final int level) {
		// Level 1 gives no gain. For example, level 5 with levelStep 3 gives (5 - 1) * 3 = 12 on
		// top of base.
		this.levelGain = (level - 1) * this.levelStep;
		this.onChange();
	}

	public final int getValue() {
		return this.getBaseValue() + this.getBonusValue();
	}

	// percentBonus percent of getBaseValue(), in fixed-point arithmetic
	public final int getPercentValue() {
		// v is percentBonus / 100 in fixed point, so a base value of 200 with percentBonus 15
		// gives 30.
		final int v = FixedMath.divide(FixedMath.fromInt(this.percentBonus), FixedMath.fromInt(100));
		return FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(this.getBaseValue()), v));
	}

	public final void updateBase(final int base) {
		this.base = base;
		this.onChange();
	}

	public final void addBonus(final int amount) {
		this.bonus += amount;
		this.onChange();
	}

	public final void setBonus(final int bonus) {
		this.bonus = bonus;
		this.onChange();
	}

	// 百分比加成（percentBonus）
	public final void addPercentBonus(final int percent) {
		this.percentBonus += percent;
		this.onChange();
	}

	public void onChange() {
	}

	/**
	 * levelGain is left as it is, so getBaseValue() still includes the level part after a reset.
	 */
	public final void reset() {
		this.percentBonus = 0;
		this.bonus = 0;
		this.base = 0;
		this.onChange();
	}
}
