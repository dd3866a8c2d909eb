package unnamed;

import java.util.Vector;

public final class ActionController
implements Chooser {
    private final ScriptEngine argReader;
    private Skill battle;
    public int actionState;
    public int result;
    public int actionFlag;
    public static boolean critical;

    public ActionController() {
        this.argReader = new ScriptEngine();
        this.argReader.registerHandler(this);
    }

    public final void start(Skill skill2, ItemList attackerParam) throws Exception {
        this.actionState = -1;
        this.actionFlag = 0;
        this.result = 0;
        this.battle = skill2;
        this.argReader.execute(attackerParam, skill2.items, 0);
    }

    public final boolean accepts(int n) {
        if (n == 209) {
            return true;
        }
        if (n >= 19 && n <= 33) {
            return true;
        }
        return false;
    }

    public final Object pick(Vector vector, int n) {
        switch (n) {
            case 19: {
                return this.lookup(vector);
            }
            case 20: {
                this.rollAttack(vector);
                break;
            }
            case 21: {
                this.applyMaxRatioChange(vector);
                break;
            }
            case 22: {
                this.setCombo(vector);
                break;
            }
            case 23: {
                this.applyBonus(vector);
                break;
            }
            case 24: {
                this.addTagList(vector);
                break;
            }
            case 25: {
                this.resetBattle();
                break;
            }
            case 26: {
                this.setStance(vector);
                break;
            }
            case 27: {
                if (this.battle.done) break;
                this.addEffect(vector);
                break;
            }
            case 28: {
                this.launchProjectile(vector);
                break;
            }
            case 29: {
                this.queueStrike(vector);
                break;
            }
            case 30: {
                this.applyRatioChange(vector, 5);
                break;
            }
            case 31: {
                this.applyRatioChange(vector, 6);
                break;
            }
            case 32: {
                this.finishTurn(vector);
                break;
            }
            case 33: {
                this.applyHitDelay(vector);
                break;
            }
            case 209: {
                int n2 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
                this.battle.pendingTask.holdCode = (short)n2;
            }
        }
        return null;
    }

    private final void applyHitDelay(Vector vector) {
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        boolean bl = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        int n2 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        int n3 = n2;
        critical = false;
        if (bl) {
            n2 = n;
            critical = true;
        }
        this.result = n2;
        this.actionState = 7;
    }

    private final Object lookup(Vector vector) {
        String string = ScriptEngine.popLast((Vector)vector).toString();
        return new ScriptValue(this.battle.owner.getStat(string));
    }

    private final void addEffect(Vector vector) {
        Object object = ScriptEngine.popLast((Vector)vector);
        int n = ((ScriptValue)object).intValue;
        ScriptValue scriptValue = (ScriptValue)ScriptEngine.popLast((Vector)vector);
        int n2 = scriptValue.intValue;
        ScriptValue scriptValue2 = (ScriptValue)ScriptEngine.popLast((Vector)vector);
        int n3 = scriptValue2.intValue;
        ScriptValue scriptValue3 = (ScriptValue)ScriptEngine.popLast((Vector)vector);
        int n4 = scriptValue3.intValue;
        Object object2 = ScriptEngine.popLast((Vector)vector);
        int n5 = object2 == null ? 0 : ((ScriptValue)object2).intValue;
        StatusEffect statusEffect = new StatusEffect();
        statusEffect.type = (byte)n;
        statusEffect.value = n2;
        statusEffect.mode = n3;
        statusEffect.amount = n4;
        statusEffect.extra = (short)n5;
        this.battle.addEffect(statusEffect);
    }

    private final void applyRatioChange(Vector vector, int n) {
        if (this.actionState == 1) {
            return;
        }
        int n2 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        boolean bl = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        int n3 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        int n4 = n3;
        if (bl) {
            n4 += this.battle.pendingTask.stats.getMp() * n2 / 100;
        } else {
            n4 += n2;
        }
        this.result = n4;
        this.actionState = n;
    }

    private final void applyMaxRatioChange(Vector vector) {
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        ScriptEngine.popLast((Vector)vector);
        int n2 = 0;
        boolean bl = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        int n3 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        int n4 = n3;
        if (bl) {
            n4 += this.battle.pendingTask.stats.getHp() * n / 100;
        } else {
            n4 += n;
        }
        this.result = n4;
        this.actionState = 3;
    }

    private final void rollAttack(Vector vector) {
        boolean bl = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        boolean bl2 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        boolean bl3 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        byte by = this.battle.getLevelValue();
        if (bl3 && this.battle.pendingTask.stats.currentHp < 1500) {
            this.actionState = 0;
            this.result = -1500;
            return;
        }
        if (this.battle.pendingTask.hasEffectMatch(by)) {
            this.actionState = 2;
            return;
        }
        int n2 = n;
        Character character = this.battle.pendingTask.attacker.stats;
        Character character2 = this.battle.pendingTask.stats;
        int n4 = FixedMath.fromInt((int)character.getStat("level"));
        int n5 = FixedMath.fromInt((int)character2.getStat("level"));
        int n6 = FixedMath.fromInt((int)character.getStat("mingzhong"));
        int n7 = FixedMath.fromInt((int)character2.getMiss());
        // hit chance in percent: level difference, attacker accuracy and target evasion
        int n8 = FixedMath.multiply(FixedMath.subtract(n4, n5), FixedMath.parse("0.02"));
        int n9 = FixedMath.add(FixedMath.parse("0.85"), FixedMath.divide(n6, FixedMath.fromInt((int)100)));
        int n10 = FixedMath.subtract(FixedMath.fromInt((int)1), FixedMath.divide(n7, FixedMath.fromInt((int)100)));
        int n11 = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt((int)100), FixedMath.multiply(FixedMath.add(n8, n9), n10)));
        System.out.print(new StringBuffer().append("\u653b\u51fb\u6982\u7387:").append(n11).append("\n").toString());
        if (!bl2 && !GameUtil.rollPercent(n11)) {
            this.actionState = 1;
            return;
        }
        if (bl) {
            n2 = character.getStat("act");
            int n12 = character2.getStat("def");
            // damage reduction factor from the target's defence
            int n13 = FixedMath.subtract(FixedMath.fromInt((int)1), FixedMath.divide(FixedMath.multiply(FixedMath.multiply(FixedMath.fromInt((int)n12), FixedMath.parse("0.005")), FixedMath.parse("0.85")), FixedMath.add(FixedMath.multiply(FixedMath.fromInt((int)n12), FixedMath.parse("0.005")), FixedMath.fromInt((int)1))));
            n2 = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt((int)(n2 + n)), n13));
        }
        if (GameUtil.rollPercent(this.battle.pendingTask.attacker.stats.getStat("baoji"))) {
            n2 = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt((int)n2), FixedMath.parse("1.8")));
            this.battle.pendingTask.attacker.comboCount = 2;
        }
        if (n != -1) {
            this.result = -n2;
            this.actionState = 0;
        }
    }

    private final void setCombo(Vector vector) {
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        int n2 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        if (GameUtil.rollPercent(n2)) {
            if (n > this.battle.pendingTask.attacker.comboCount) {
                this.battle.pendingTask.attacker.comboCount = (byte)n;
            }
        }
    }

    private final void applyBonus(Vector vector) {
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        boolean bl = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        if (this.actionState == 1) {
            return;
        }
        if (bl) {
            this.battle.pendingTask.attacker.bonusDamage = -(this.result * n / 100);
        } else {
            this.battle.pendingTask.attacker.bonusDamage += n;
        }
    }

    private final void addTagList(Vector vector) {
        String string = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).toString();
        String[] stringArray = GameUtil.splitString(string, ',');
        int n = 0;
        while (n < stringArray.length) {
            this.battle.pendingTask.playAnim(GameUtil.parseIntValue((String)stringArray[n]));
            ++n;
        }
    }

    private final void setStance(Vector vector) {
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        this.battle.pendingTask.setAnim(n);
    }

    private final void launchProjectile(Vector vector) {
        Object object = ScriptEngine.popLast((Vector)vector);
        int n = ((ScriptValue)object).intValue;
        Object object2 = ScriptEngine.popLast((Vector)vector);
        int n2 = object2 == null ? 0 : ((ScriptValue)object2).intValue;
        final BattleUnit battleUnit = GameManager.heroConfig.addUnit(this.battle.pendingTask.side, n, n2, false);
        if (battleUnit != null) {
            if (this.battle.range > 0) {
                Lifecycle animEndCallback = new Lifecycle(){
                    private final BattleUnit unit;
                    {
                        this.unit = battleUnit;
                    }

                    public final byte getKind() {
                        return 0;
                    }

                    public final void reset() {
                        this.unit.visible = true;
                    }

                    public final void tick() {
                    }
                };
                EffectAnimation battleAnim = BattleUnit.createEffect(this.battle.range, 1, this.battle.pendingTask, animEndCallback);
                battleAnim.setEnabled(false);
                battleUnit.addBackEffect(battleAnim);
            }
        } else {
            this.actionState = 4;
        }
    }

    private final void queueStrike(Vector vector) {
        if (this.actionFlag == -1) {
            return;
        }
        if (this.actionState == 1) {
            return;
        }
        int n = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        int n2 = FixedMath.subtract(FixedMath.fromInt((int)1), FixedMath.divide(FixedMath.fromInt((int)this.battle.pendingTask.stats.getStat("dikang")), FixedMath.fromInt((int)100)));
        int n3 = FixedMath.toInt(FixedMath.multiply(FixedMath.multiply(FixedMath.divide(FixedMath.fromInt((int)n), FixedMath.fromInt((int)100)), n2), FixedMath.fromInt((int)100)));
        if ((this.battle.level3 & 4) == 0 && (this.battle.level3 & 2) == 0 && !GameUtil.rollPercent(n3)) {
            return;
        }
        int n4 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        int n5 = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).intValue;
        boolean bl = ((ScriptValue)ScriptEngine.popLast((Vector)vector)).boolValue;
        ScriptValue scriptValue = (ScriptValue)ScriptEngine.popLast((Vector)vector);
        int n6 = scriptValue.intValue;
        ScriptValue scriptValue2 = (ScriptValue)ScriptEngine.popLast((Vector)vector);
        int n7 = scriptValue2.intValue;
        Buff buff = GameManager.findBuff(n4, n6, n7, n5, bl);
        if (!this.battle.pendingTask.tryAct(buff)) {
            this.actionFlag = -1;
        }
    }

    private final void resetBattle() {
        this.battle.pendingTask.resetEffects();
    }

    private final void finishTurn(Vector vector) {
        BattleUnit battleUnit = this.battle.pendingTask;
        battleUnit.resetEffects();
        if (battleUnit.animator.count > 0) {
            battleUnit.animator.clear();
        }
        battleUnit.finishTurn(true);
    }

    static {
        critical = false;
    }
}
