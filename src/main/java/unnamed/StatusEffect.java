/*
 * Describes one status effect as a type code with amount, value, mode and extra. It applies either
 * to a unit's Character stats or to the BattleUnit itself. apply and revert mirror each other on
 * the stats, so each apply must be matched by one revert on the same targetRecord. applyOnce and
 * applyDelta change the unit's combo, bonus damage and bonus effect after a roll. setTarget must
 * be called before any effect is applied or reverted.
 */
package unnamed;

public class StatusEffect {
    public final void setTarget(final BattleUnit battleUnit) {
        // Both fields are set together, and cleared together for a null unit, so targetRecord
        // always belongs to target.
        this.targetRecord = ((battleUnit == null) ? null : battleUnit.stats);
        this.target = battleUnit;
    }

    /**
     * 按类型分派效果：1 应用属性，2 一次性效果，3 增量效果
     */
    public final void execute(final byte type) {
        // The guard tests the field type, which the constructor leaves at 0, while the switch
        // below picks the phase by the parameter.
        if (this.type <= 0) {
            return;
        }
        switch (type) {
            case 1: {
                this.apply();
                return;
            }
            case 2: {
                this.applyOnce();
                return;
            }
            case 3: {
                this.applyDelta();
                break;
            }
            default: {}
        }
    }

    public void revert() {
        switch (this.type) {
            case 1: {
                // The sign follows mode. Amount 20 with mode 1 was applied as +20 and is taken
                // back as -20; any other mode applied -20 and is undone with +20.
                int amount = (this.mode == 1) ? this.amount : (-this.amount);
                if (this.value > 0) {
                    this.targetRecord.findAttribute(this.value).addPercentBonus(-amount);
                    break;
                }
                break;
            }
            case 5: {
                --this.targetRecord.charmType;
                break;
            }
            case 7: {
                this.targetRecord.physicalSeal -= ((this.value > 0) ? 1 : 0);
                this.targetRecord.magicSeal -= ((this.mode > 0) ? 1 : 0);
                break;
            }
            case 8: {
                // This is apply's test in negated form: a value above 0 or exactly -1 counts 1, so
                // -1 is treated like a positive value.
                this.targetRecord.buffGuard -= (((this.value <= 0 && this.value != -1) ? 0 : 1));
                this.targetRecord.attackGuard -= (((this.mode <= 0 && this.mode != -1) ? 0 : 1));
                break;
            }
            case 9: {
                this.targetRecord.meleeSeal -= (((this.value <= 0 && this.value != -1) ? 0 : 1));
                this.targetRecord.rangedSeal -= (((this.mode <= 0 && this.mode != -1) ? 0 : 1));
                break;
            }
            case 10: {
                --this.targetRecord.confusion;
                break;
            }
            case 11: {
                --this.targetRecord.aura;
                int amount = (this.mode == 1) ? this.amount : (-this.amount);
                if (this.value > 0) {
                    this.targetRecord.findAttribute(this.value).addPercentBonus(-amount);
                    break;
                }
                break;
            }
            case 12: {
                --this.targetRecord.regen;
                // The counter allows stacking, but regenPercent is a single value: apply
                // overwrites it and revert sets it to 0.
                this.targetRecord.regenPercent = 0;
                break;
            }
            case 13: {
                --this.targetRecord.poison;
                this.targetRecord.poisonDamage = 0;
                break;
            }
        }
    }

    public void apply() {
        switch (this.type) {
            case 1: {
                final int amount = (this.mode == 1) ? this.amount : (-this.amount);
                this.targetRecord.findAttribute(this.value);
                if (this.value > 0) {
                    this.targetRecord.findAttribute(this.value).addPercentBonus(amount);
                    break;
                }
                break;
            }
            case 5: {
                ++this.targetRecord.charmType;
                break;
            }
            case 7: {
                // value and mode act as separate switches here; each adds 1 to its seal counter
                // when positive.
                this.targetRecord.physicalSeal += ((this.value > 0) ? 1 : 0);
                this.targetRecord.magicSeal += ((this.mode > 0) ? 1 : 0);
                break;
            }
            case 8: {
                this.targetRecord.buffGuard += (((this.value > 0 || this.value == -1) ? 1 : 0));
                this.targetRecord.attackGuard += (((this.mode > 0 || this.mode == -1) ? 1 : 0));
                break;
            }
            case 9: {
                this.targetRecord.meleeSeal += (((this.value > 0 || this.value == -1) ? 1 : 0));
                this.targetRecord.rangedSeal += (((this.mode > 0 || this.mode == -1) ? 1 : 0));
                break;
            }
            case 10: {
                ++this.targetRecord.confusion;
                break;
            }
            case 11: {
                ++this.targetRecord.aura;
                final int amount2 = (this.mode == 1) ? this.amount : (-this.amount);
                if (this.value > 0) {
                    this.targetRecord.findAttribute(this.value).addPercentBonus(amount2);
                    break;
                }
                break;
            }
            case 12: {
                ++this.targetRecord.regen;
                // value is the regeneration percent here, while type 13 uses amount as the poison
                // damage.
                this.targetRecord.regenPercent = this.value;
                break;
            }
            case 13: {
                ++this.targetRecord.poison;
                this.targetRecord.poisonDamage = this.amount;
                break;
            }
        }
    }

    /**
     * 对战斗单位生效的一次性效果（类型 3、4）
     */
    public final void applyOnce() {
        final BattleUnit target = this.target;
        switch (this.type) {
            case 2: {
                return;
            }
            case 3: {
                // A unit already holding a combo above 1 is left alone, so a pending combo is not
                // replaced.
                if (target.comboCount > 1) {
                    return;
                }
                // mode is what gets passed to GameUtil.rollPercent. On success comboCount is set,
                // not added, to amount, and bonusEffect is set too when extra is positive.
                if (GameUtil.rollPercent(this.mode)) {
                    target.comboCount = (byte)this.amount;
                    if (this.extra > 0) {
                        target.bonusEffect = this.extra;
                        return;
                    }
                }
                break;
            }
            case 4: {
                if (GameUtil.rollPercent(this.mode)) {
                    // Unlike comboCount, bonusDamage adds up across successful rolls.
                    target.bonusDamage += this.amount;
                    if (this.extra > 0) {
                        target.bonusEffect = this.extra;
                    }
                }
                break;
            }
        }
    }

    public final boolean matchesId(final Buff buff) {
        // value holds the id compared with the buff's guardId.
        if (this.value == buff.guardId) {
            return true;
        }
        return false;
    }

    public final boolean matchesValue(final int school) {
        // mode -1 matches every school.
        if (this.mode == -1) {
            return true;
        }
        if (this.mode == school) {
            return true;
        }
        return false;
    }

    public final void applyDelta() {
        switch (this.type) {
            // Type 6 repeats type 4 of applyOnce; applyDelta does nothing for any other type.
            case 6: {
                if (GameUtil.rollPercent(this.mode)) {
                    this.target.bonusDamage += this.amount;
                    if (this.extra > 0) {
                        this.target.bonusEffect = this.extra;
                    }
                }
            }
        }
    }

    public byte type;
    public int amount;
    public int value;
    public int mode;
    public short extra;
    public BattleUnit target;
    public Character targetRecord;

    public StatusEffect() {
        this.type = 0;
    }
}
