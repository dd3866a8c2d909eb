/*
 * Runs a skill's script through a ScriptEngine that calls back into this handler for commands 19
 * to 33 and 209, turning each into a battle effect on the skill's target. start resets the shared
 * outcome fields and runs the script; handlers then write result and actionState, or change the
 * target, its attacker or the skill directly. Order matters: a miss from the attack roll sets
 * actionState to 1, and later MP-change, bonus and buff commands in the same run see that and do
 * nothing. A failed buff sets actionFlag to -1, which blocks any further buff command.
 */
package unnamed;

import java.util.Vector;

public final class ActionController
implements CommandHandler {
    private final ScriptEngine engine;
    /**
     * Skill of the current run, set by start; every handler except the constructor reads it, so no
     * command may be handled before start.
     */
    private Skill skill;
    /**
     * Outcome code of the last command: -1 after start, 0 damage, 1 miss, 2 immune, 3 HP change, 4
     * failed summon, 5 or 6 MP change by kind, 7 combined change.
     */
    public int actionState;
    public int result;
    public int actionFlag;
    /**
     * Static, so it is shared by all instances; only applyHpMpChange writes it.
     */
    public static boolean byPercent;

    public ActionController() {
        this.engine = new ScriptEngine();
        this.engine.registerHandler(this);
    }

    public final void start(Skill skill, ItemList args) throws Exception {
        this.actionState = -1;
        this.actionFlag = 0;
        this.result = 0;
        this.skill = skill;
        // Fields are reset before execute because handlers run inside it and read actionState and
        // actionFlag from earlier commands of this run.
        this.engine.execute(args, skill.script, 0);
    }

    /**
     * The engine routes a command here only if this returns true, so a new case in pick also needs
     * its number accepted here.
     */
    public final boolean accepts(int command) {
        if (command == 209) {
            return true;
        }
        if (command >= 19 && command <= 33) {
            return true;
        }
        return false;
    }

    /**
     * Only command 19 returns a value to the script; every other command works by side effect and
     * returns null.
     */
    public final Object pick(Vector args, int command) {
        switch (command) {
            case 19: {
                return this.lookup(args);
            }
            case 20: {
                this.rollAttack(args);
                break;
            }
            case 21: {
                this.applyHpChange(args);
                break;
            }
            case 22: {
                this.setCombo(args);
                break;
            }
            case 23: {
                this.applyBonus(args);
                break;
            }
            case 24: {
                this.removeBuffsById(args);
                break;
            }
            case 25: {
                this.resetCooldowns();
                break;
            }
            case 26: {
                this.removeBuffsByFlag(args);
                break;
            }
            case 27: {
                // When the skill is already resolved, the effect is not added and its arguments
                // are left on the list.
                if (this.skill.resolved) break;
                this.addEffect(args);
                break;
            }
            case 28: {
                this.summonUnit(args);
                break;
            }
            case 29: {
                this.tryAddBuff(args);
                break;
            }
            case 30: {
                this.applyMpChange(args, 5);
                break;
            }
            case 31: {
                this.applyMpChange(args, 6);
                break;
            }
            case 32: {
                this.restoreFully(args);
                break;
            }
            case 33: {
                this.applyHpMpChange(args);
                break;
            }
            case 209: {
                this.skill.target.holdCode = (short)((ScriptValue)ScriptEngine.popLast(args)).intValue;
            }
        }
        return null;
    }

    private final void applyHpMpChange(Vector args) {
        // Each pop takes the next argument from args, so the order of these pops fixes the order
        // the script must pass them in.
        int percent = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        boolean isPercent = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        int amount = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        // Reset on every call so a previous percent flag does not carry over; when isPercent is
        // set, the percent argument replaces amount.
        byPercent = false;
        if (isPercent) {
            amount = percent;
            byPercent = true;
        }
        this.result = amount;
        this.actionState = 7;
    }

    private final Object lookup(Vector args) {
        String string = ScriptEngine.popLast(args).toString();
        // Wraps the owner's named stat so the script can use it as a value.
        return new ScriptValue(this.skill.owner.getStat(string));
    }

    private final void addEffect(Vector args) {
        Object object = ScriptEngine.popLast(args);
        int type = ((ScriptValue)object).intValue;
        ScriptValue scriptValue = (ScriptValue)ScriptEngine.popLast(args);
        int value = scriptValue.intValue;
        int mode = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        int amount = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        Object extraArg = ScriptEngine.popLast(args);
        // The fifth argument may be absent; a null pop gives extra 0.
        int extra = extraArg == null ? 0 : ((ScriptValue)extraArg).intValue;
        StatusEffect statusEffect = new StatusEffect();
        statusEffect.type = (byte)type;
        statusEffect.value = value;
        statusEffect.mode = mode;
        statusEffect.amount = amount;
        statusEffect.extra = (short)extra;
        this.skill.addEffect(statusEffect);
    }

    /**
     * kind becomes actionState, so callers tell MP variants apart by 5 or 6.
     */
    private final void applyMpChange(Vector args, int kind) {
        if (this.actionState == 1) {
            return;
        }
        int bonus = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        boolean isPercent = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        int base = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        int amount = base;
        if (isPercent) {
            // Percent of the target's MP, integer division: base 10, bonus 20 and MP 200 give 10 +
            // 200*20/100 = 50.
            amount += this.skill.target.stats.getMp() * bonus / 100;
        } else {
            amount += bonus;
        }
        this.result = amount;
        this.actionState = kind;
    }

    private final void applyHpChange(Vector args) {
        int bonus = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        // The value between bonus and isPercent is popped and discarded to keep the argument order
        // in step.
        ScriptEngine.popLast(args);
        boolean isPercent = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        int base = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        int amount = base;
        if (isPercent) {
            amount += this.skill.target.stats.getHp() * bonus / 100;
        } else {
            amount += bonus;
        }
        this.result = amount;
        this.actionState = 3;
    }

    private final void rollAttack(Vector args) {
        boolean useAttack = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        int power = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        boolean sureHit = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        boolean finishOff = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        byte school = this.skill.getSchool();
        // A finishing blow on a target below 1500 current HP skips immunity, the hit roll and
        // crit, and reports a fixed 1500 damage.
        if (finishOff && this.skill.target.stats.currentHp < 1500) {
            this.actionState = 0;
            this.result = -1500;
            return;
        }
        if (this.skill.target.isImmuneTo(school)) {
            this.actionState = 2;
            return;
        }
        int damage = power;
        Character attackerStats = this.skill.target.attacker.stats;
        Character targetStats = this.skill.target.stats;
        int attackerLevel = FixedMath.fromInt(attackerStats.getStat("level"));
        int targetLevel = FixedMath.fromInt(targetStats.getStat("level"));
        int accuracy = FixedMath.fromInt(attackerStats.getStat("mingzhong"));
        int evasion = FixedMath.fromInt(targetStats.getMiss());
        // hit chance in percent: level difference, attacker accuracy and target evasion
        int levelBonus = FixedMath.multiply(FixedMath.subtract(attackerLevel, targetLevel), FixedMath.parse("0.02"));
        int accuracyBonus = FixedMath.add(FixedMath.parse("0.85"), FixedMath.divide(accuracy, FixedMath.fromInt(100)));
        int evasionFactor = FixedMath.subtract(FixedMath.fromInt(1), FixedMath.divide(evasion, FixedMath.fromInt(100)));
        int hitChance = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(100), FixedMath.multiply(FixedMath.add(levelBonus, accuracyBonus), evasionFactor)));
        System.out.print(new StringBuffer().append("\u653b\u51fb\u6982\u7387:").append(hitChance).append("\n").toString());
        // sureHit bypasses the roll; a miss leaves result untouched and sets state 1 for later
        // commands to check.
        if (!sureHit && !GameUtil.rollPercent(hitChance)) {
            this.actionState = 1;
            return;
        }
        // Without useAttack, power alone is the damage; with it, the attacker's "act" plus power
        // is scaled by the target's "def".
        if (useAttack) {
            damage = attackerStats.getStat("act");
            int defense = targetStats.getStat("def");
            // damage reduction factor from the target's defence
            int reduction = FixedMath.subtract(FixedMath.fromInt(1), FixedMath.divide(FixedMath.multiply(FixedMath.multiply(FixedMath.fromInt(defense), FixedMath.parse("0.005")), FixedMath.parse("0.85")), FixedMath.add(FixedMath.multiply(FixedMath.fromInt(defense), FixedMath.parse("0.005")), FixedMath.fromInt(1))));
            damage = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(damage + power), reduction));
        }
        // The chance is the attacker's "baoji" stat; success multiplies damage by 1.8 and sets the
        // attacker's comboCount to 2.
        if (GameUtil.rollPercent(this.skill.target.attacker.stats.getStat("baoji"))) {
            damage = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(damage), FixedMath.parse("1.8")));
            this.skill.target.attacker.comboCount = 2;
        }
        // With power -1 the damage is never stored, so result and actionState keep their earlier
        // values.
        if (power != -1) {
            this.result = -damage;
            this.actionState = 0;
        }
    }

    private final void setCombo(Vector args) {
        int combo = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        int chance = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        if (GameUtil.rollPercent(chance)) {
            // Only raises comboCount; a lower combo value never overwrites one set earlier, for
            // example by a crit.
            if (combo > this.skill.target.attacker.comboCount) {
                this.skill.target.attacker.comboCount = (byte)combo;
            }
        }
    }

    private final void applyBonus(Vector args) {
        int bonus = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        boolean isPercent = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        if (this.actionState == 1) {
            return;
        }
        if (isPercent) {
            // Percent mode sets bonusDamage from the stored result; flat mode adds to it.
            this.skill.target.attacker.bonusDamage = -(this.result * bonus / 100);
        } else {
            this.skill.target.attacker.bonusDamage += bonus;
        }
    }

    private final void removeBuffsById(Vector args) {
        String string = ((ScriptValue)ScriptEngine.popLast(args)).toString();
        // The argument is a comma-separated list; each part is parsed to an int and removed from
        // the target separately.
        String[] stringArray = GameUtil.splitString(string, ',');
        int n = 0;
        while (n < stringArray.length) {
            this.skill.target.removeBuffsById(GameUtil.parseIntValue(stringArray[n]));
            ++n;
        }
    }

    private final void removeBuffsByFlag(Vector args) {
        int flags = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        this.skill.target.removeBuffsByFlag(flags);
    }

    private final void summonUnit(Vector args) {
        Object object = ScriptEngine.popLast(args);
        int unitId = ((ScriptValue)object).intValue;
        Object levelArg = ScriptEngine.popLast(args);
        int level = levelArg == null ? 0 : ((ScriptValue)levelArg).intValue;
        // A null unit means no unit was added; this is reported as state 4.
        final BattleUnit summoned = GameManager.heroConfig.addUnit(this.skill.target.side, unitId, level, false);
        if (summoned != null) {
            if (this.skill.effectId > 0) {
                // When the skill has an effect, the new unit gets a disabled effect animation
                // whose onHit sets the unit visible.
                HitTarget animEndCallback = new HitTarget(){
                    private final BattleUnit unit;
                    {
                        this.unit = summoned;
                    }

                    public final byte getSide() {
                        return 0;
                    }

                    public final void onHit() {
                        this.unit.visible = true;
                    }

                    public final void onActionEnd() {
                    }
                };
                EffectAnimation battleAnim = BattleUnit.createEffect(this.skill.effectId, 1, this.skill.target, animEndCallback);
                battleAnim.setEnabled(false);
                summoned.addBackEffect(battleAnim);
            }
        } else {
            this.actionState = 4;
        }
    }

    private final void tryAddBuff(Vector args) {
        if (this.actionFlag == -1) {
            return;
        }
        if (this.actionState == 1) {
            return;
        }
        int chance = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        // Resist factor from the target's "dikang" stat: chance 60 and "dikang" 25 give 0.6 * 0.75
        // * 100 = 45 percent.
        int resistFactor = FixedMath.subtract(FixedMath.fromInt(1), FixedMath.divide(FixedMath.fromInt(this.skill.target.stats.getStat("dikang")), FixedMath.fromInt(100)));
        int hitChance = FixedMath.toInt(FixedMath.multiply(FixedMath.multiply(FixedMath.divide(FixedMath.fromInt(chance), FixedMath.fromInt(100)), resistFactor), FixedMath.fromInt(100)));
        // If targetType has bit 4 or bit 2 set, the roll is skipped and the buff is always tried;
        // a failed roll returns before the remaining arguments are popped.
        if ((this.skill.targetType & 4) == 0 && (this.skill.targetType & 2) == 0 && !GameUtil.rollPercent(hitChance)) {
            return;
        }
        int id = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        int flags = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        boolean flag = ((ScriptValue)ScriptEngine.popLast(args)).boolValue;
        ScriptValue scriptValue = (ScriptValue)ScriptEngine.popLast(args);
        int rounds = scriptValue.intValue;
        int amount = ((ScriptValue)ScriptEngine.popLast(args)).intValue;
        Buff buff = GameManager.findBuff(id, rounds, amount, flags, flag);
        // A refused buff sets actionFlag to -1, so later buff commands in this run return at once.
        if (!this.skill.target.addBuff(buff)) {
            this.actionFlag = -1;
        }
    }

    private final void resetCooldowns() {
        this.skill.target.resetCooldowns();
    }

    private final void restoreFully(Vector args) {
        // Resets cooldowns, clears buffs and revives the target; the arguments are not read.
        BattleUnit target = this.skill.target;
        target.resetCooldowns();
        if (target.buffs.count > 0) {
            target.buffs.clear();
        }
        target.revive(true);
    }

    static {
        byPercent = false;
    }
}
