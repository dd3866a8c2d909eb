/*
 * Represents one combatant in a battle and drives its turn through two counters: a phase polled by
 * tickAction and a state handled by setState. When the phase reaches 2, runAttackFlow starts a
 * background thread that picks the targets and resolves the skill once per target. Each result is
 * stored in that target's pendingAction, effects are queued, and cooldown and pool cost are
 * charged. At least 300 ms later the thread sets state 1, which plays the cast. Sprite callbacks
 * then apply the stored results through performAction and step each unit to its nextState. A
 * recovery thread returns the actor home and sets phase 4, which ends the turn on the next tick.
 */
package unnamed;

import java.util.Vector;

public final class BattleUnit implements ActionCallback, HitTarget, Indexed {
    /**
     * Home position, stored as short and so truncated to 16 bits; setPosition and init both write
     * it.
     */
    public short posX;
    public short posY;
    public byte heroId;
    public byte slot;
    public Character stats;
    /**
     * When positive and a damage result lands, it is passed to Input.setWaitState. performAction
     * clears it after every application.
     */
    public short holdCode;
    public boolean visible = true;
    /**
     * Only the values 1 and 2 are tested. Side 2 units get no passives and no fallen sprite, their
     * sprite uses action type 2, and their death rewards the attacker.
     */
    public byte side;
    /**
     * The state that complete and onActionEnd switch to when the sprite reports the end of its
     * current action.
     */
    private byte nextState;
    public byte state;
    private boolean mirrored;
    /**
     * Passed to selectTargets as the target selector. A negative value makes cannotAct true, and
     * tickAction's phase 4 sets it to -1, so setSkill must run again before the unit can act.
     */
    private byte targetCode;
    /**
     * Marks pendingSprite as waiting to be bound at this unit's next performAction.
     */
    private boolean hasPendingSprite;
    private boolean highlighted;
    public boolean finished;
    public boolean waiting;
    /**
     * Set in state 6 so the recovery thread starts only once per action. While true, runAttackFlow
     * skips the cannotAct check. tickAction's phase 4 clears it.
     */
    private boolean resolved;
    public BattleUnit aiTarget;
    /**
     * Written by the attack thread and read by setState case 1, onHitFrame, playSkillResult and
     * awaitRecovery.
     */
    private BattleUnit[] targets;
    public EffectList buffs;
    public ActionAnimator sprite;
    private ActionAnimator pendingSprite;
    /**
     * The sprite given to init; restoreSprite falls back to it when nothing is queued.
     */
    private ActionAnimator homeSprite;
    /**
     * Set to this unit in init. It is used wherever the acting unit is passed as source or
     * attacker.
     */
    private BattleUnit anchor;
    /**
     * A copy of skill 1 by default; setBaseSkill switches it between copies of skills 1 and 2.
     */
    public Skill baseSkill = GameManager.findSkillCopy(1);
    private Skill currentSkill;
    public ItemInfo chosenItem = null;
    public Vector candidates;
    public ItemList skills;
    public ItemList equippedItems;
    /**
     * Battle field captured at construction; setState case 1 and the recovery thread use it to
     * bring the unit to the front and to clear it.
     */
    private HeroConfig field;
    /**
     * Passive effect animations placed once at the body point and drawn every frame.
     */
    public LayerManager displayList = new LayerManager();
    /**
     * Turn counter for tickAction: values 0 to 2 advance one per tick, 3 waits, and 4 ends the
     * turn.
     */
    private byte phase;
    /**
     * On the attacker, a value above 1 makes performAction show the target's hp change as popup
     * type 2. It is reset to 1 after each application.
     */
    public byte comboCount = 1;
    /**
     * The unit whose skill last resolved against this one. checkDeath(true) rewards it, and state
     * 7 counters it.
     */
    public BattleUnit attacker;
    /**
     * Its meaning depends on which unit holds it. performAction reads it from the attacker and
     * adds it to the attacker's hp. State 7 reads it from the target and takes it from the
     * attacker. bonusEffect is the animation id shown with it.
     */
    public int bonusDamage;
    public int bonusEffect;
    /**
     * Result code of the attacker's skill.resolve() for this target, applied by performAction; -1
     * means none.
     */
    private byte pendingAction = -1;
    /**
     * Amount used by whichever performAction branch pendingAction selects.
     */
    public int actionValue;
    /**
     * Per-unit layers. overlays, which also gate the hp and mp bars, and backEffects draw behind
     * the sprite; frontEffects and hitEffects draw over it.
     */
    private final LayerManager frontEffects = new LayerManager();
    private final LayerManager overlays = new LayerManager();
    private final LayerManager hitEffects = new LayerManager();
    private final LayerManager backEffects = new LayerManager();
    /**
     * Makes draw apply passives on the first frame only.
     */
    private int initCount;
    public EffectAnimation auraEffect = null;
    /**
     * Counts draws while an aura is active; draw pins it at delay + 1 once the aura starts
     * showing.
     */
    private int auraFrames = 0;

    /**
     * Reads the static BattleScreen.battleField at construction time, so a later change to that
     * static is not seen by this unit.
     */
    public BattleUnit() {
        this.field = BattleScreen.battleField;
        this.currentSkill = this.baseSkill;
    }

    /**
     * Binds a sprite, stats and home position. stats must be non-null, because its skill and item
     * lists are read at once.
     */
    public final void init(ActionAnimator sprite, Character stats, int x, int y) {
        this.posX = (short)x;
        this.posY = (short)y;
        this.stats = stats;
        this.skills = stats.getActiveSkills();
        this.equippedItems = stats.getEquippedItems();
        // attachSprite runs setState(checkDeath(false)), so a unit whose hp is at or below zero
        // starts in state 3.
        this.attachSprite(sprite);
        this.homeSprite = sprite;
        this.buffs = new EffectList(this);
        this.anchor = this;
        // Strips buffs matching the character's immunity flags; the buff list must already exist,
        // which is why it is created just above.
        this.removeBuffsByFlag(stats.immunityFlags);
    }

    /**
     * For each status effect whose extra is positive, fetches the effect animation with that id
     * and pins it at the body point in displayList. draw calls this once.
     */
    public final void applyPassives(Character stats) {
        if (this.side == 2) {
            return;
        }
        ItemList passives = stats.effects;

        for(int i = 0; i < passives.size; ++i) {
            StatusEffect effect;
            if ((effect = (StatusEffect)passives.get(i)).extra > 0) {
                EffectAnimation display = GameManager.modeConfig.getEffect(effect.extra);
                this.addDisplay(display);
            }
        }

    }

    public final void addDisplay(EffectAnimation display) {
        // The position is fixed when the display is added; updateEffects never moves displayList
        // entries.
        display.setPosition(this.getBodyX(), this.getBodyY());
        this.displayList.addLayer(display);
    }

    public final void attachSprite(ActionAnimator newSprite) {
        this.attachSpriteBound(newSprite, true);
    }

    /**
     * Sets the callback so the sprite's events reach this unit, then resets the sprite to action 0
     * at the home spot. With refreshState false, attacker must be non-null, because equals is
     * called on it. A unit that is its own attacker then re-enters its nextState.
     */
    public final void attachSpriteBound(ActionAnimator newSprite, boolean refreshState) {
        newSprite.callback = this;
        newSprite.setActionType(this.side == 2 ? (byte)2 : (byte)1);
        newSprite.setAction((byte)0);
        newSprite.placeAt(this, this, 0);
        this.sprite = newSprite;
        if (refreshState) {
            this.setState(this.checkDeath(false));
        } else if (this.attacker.equals(this)) {
            this.setState(this.nextState);
        }

        this.updateEffects();
    }

    /**
     * Only queues the sprite. performAction, attachFallenSprite or restoreSprite bind it later.
     */
    public final void queueSprite(int spriteId) {
        this.pendingSprite = GameManager.modeConfig.getSprite(spriteId);
        this.hasPendingSprite = true;
    }

    /**
     * A queued sprite takes priority over the home sprite. Afterwards the state is recomputed from
     * hp and the effect positions are refreshed for the new sprite.
     */
    public final void restoreSprite() {
        if (this.pendingSprite != null) {
            this.sprite = this.pendingSprite;
            this.pendingSprite = null;
        } else {
            this.sprite = this.homeSprite;
        }

        this.setState(this.checkDeath(false));
        this.updateEffects();
    }

    public final boolean addBuff(Buff buff) {
        return this.buffs.add(buff);
    }

    public final void removeBuffsById(int id) {
        this.buffs.removeById(id);
    }

    public final void removeBuffsByFlag(int flags) {
        this.buffs.removeFlagged(flags);
    }

    public final void setPosition(int x, int y) {
        this.posX = (short)x;
        this.posY = (short)y;
        // Moves the sprite to the new home spot using mode 0.
        this.sprite.placeAt(this, this, 0);
    }

    /**
     * Runs once per turn for this unit. Every skill and equipped-item cooldown drops by one and is
     * clamped at zero: 1 becomes 0, and 0 becomes -1 and then 0.
     */
    public final void endTurn() {
        for(int i = 0; i < this.skills.size; ++i) {
            Skill skill = (Skill)this.skills.get(i);
            --skill.cooldown;
            if (skill.cooldown <= 0) {
                skill.cooldown = 0;
            }
        }

        for(int i = 0; i < this.equippedItems.size; ++i) {
            Skill skill = ((ItemInfo)this.equippedItems.get(i)).skill;
            --skill.cooldown;
            if (skill.cooldown <= 0) {
                skill.cooldown = 0;
            }
        }

        // Buff timers tick before the death check, so a unit with hp at or below zero gets no
        // regen and no poison.
        this.buffs.decrementTimers();
        if (this.checkDeath(false) == 3) {
            return;
        }

        if (this.hasRegen()) {
            // Uses integer division of max hp; for example, 250 hp at 6% regen gives +15. Poison
            // below is a flat amount, and both can apply in the same turn.
            this.changeHp(this.stats.getStat("hp") * this.stats.regenPercent / 100);
        }

        if (this.hasPoison()) {
            this.changeHp(-this.stats.poisonDamage);
        }
    }

    public final void resetCooldowns() {
        for(int i = 0; i < this.skills.size; ++i) {
            ((Skill)this.skills.get(i)).cooldown = 0;
        }

        for(int i = 0; i < this.equippedItems.size; ++i) {
            ((ItemInfo)this.equippedItems.get(i)).skill.cooldown = 0;
        }

    }

    public final void setHighlight(boolean highlighted) {
        this.highlighted = highlighted;
        if (highlighted) {
            // The marker is one shared static sprite, so the last unit highlighted sets its spot,
            // 8 px above this sprite's top. Only units whose flag is true draw it.
            BattleScreen.figSprite.setPosition(this.getLeftX(), this.getSpriteY() - 8);
        }

    }

    /**
     * code becomes the target selector for selectTargets; a null skill falls back to the base
     * skill.
     */
    public final void setSkill(int code, Skill skill) {
        this.targetCode = (byte)code;
        if (skill == null) {
            this.currentSkill = this.baseSkill;
        } else {
            this.currentSkill = skill;
        }

    }

    /**
     * Resets everything a turn's command sets; a pendingAction of -1 means nothing is left to
     * apply.
     */
    public final void clearCommand() {
        this.targetCode = 0;
        this.phase = 0;
        this.pendingAction = -1;
        this.currentSkill = this.baseSkill;
        this.finished = false;
        this.waiting = false;
    }

    /**
     * Reuses the vector between calls. Every entry must be a byte array of at least three
     * elements.
     */
    public final void collectCandidates(Vector entries) {
        if (this.candidates == null) {
            this.candidates = new Vector(2, 1);
        } else {
            this.clearCandidates();
        }

        // keep entries whose third byte is this hero's id
        for(int i = 0; i < entries.size(); ++i) {
            byte[] entry;
            if ((entry = (byte[])entries.elementAt(i))[2] == this.heroId) {
                this.candidates.addElement(entry);
            }
        }

    }

    private void clearCandidates() {
        this.candidates.removeAllElements();
    }

    /**
     * Polled once per step; returns true only on the tick that completes phase 4. A fresh turn
     * returns false three times (the third starts runAttackFlow) and keeps returning false in
     * phase 3 until something sets phase 4.
     */
    public final boolean tickAction() {
        // A dead unit gives its chosen item back to SpellMenu and jumps to phase 4, so the turn
        // ends in this same call.
        if (this.state == 3) {
            if (this.chosenItem != null) {
                SpellMenu.returnItem(this.chosenItem);
                this.chosenItem = null;
            }

            this.phase = 4;
        }

        switch(this.phase) {
            case 0:
                ++this.phase;
                return false;
            case 1:
                ++this.phase;
                return false;
            case 2:
                ++this.phase;
                this.runAttackFlow();
                return false;
            case 3:
            default:
                return false;
            case 4:
                // Clearing targetCode to -1 makes cannotAct true until setSkill runs again.
                this.resolved = false;
                this.targetCode = -1;
                this.phase = 0;
                System.out.println(new StringBuffer().append("(英雄").append(this.heroId).append("):结束战斗！").toString());
                return true;
        }
    }

    /**
     * Each early exit sets phase 4 without charging cooldown or cost. Only the thread branch
     * charges them and starts the cast.
     */
    private void runAttackFlow() {
        // A confused unit on side 1 loses its waiting flag and falls back to the base skill.
        if (this.isConfused() && this.side == 1) {
            this.waiting = false;
            this.currentSkill = this.baseSkill;
        }

        if (this.waiting || this.finished) {
            this.phase = 4;
        } else {
            // Seals are checked only before the action has resolved once.
            if (!this.resolved && this.cannotAct()) {
                this.phase = 4;
                return;
            }

            // A melee-reach skill under a melee seal ends the turn.
            if (this.isMeleeSealed(this.currentSkill.getReach())) {
                this.phase = 4;
                return;
            }

            if (this.chosenItem != null) {
                // The item is dropped here, whereas tickAction returns it to SpellMenu when the
                // unit is dead.
                this.chosenItem = null;
            }

            (new Thread() {
                // The thread reaches the unit's private fields through the static accessors at the
                // end of the class.
                private final BattleUnit unit;

                {
                    this.unit = BattleUnit.this;
                }

                public final void run() {
                    try {
                        long startTime = System.currentTimeMillis();
                        BattleUnit.getCurrentSkillOf(this.unit).equals(BattleUnit.getBaseSkillOf(this.unit));
                        // A skill with target type -1 acts on the unit itself with no target list.
                        // A result of 4 ends the turn at once, skipping cooldown, cost and state
                        // 1.
                        if (BattleUnit.getCurrentSkillOf(this.unit).targetType == -1) {
                            BattleUnit.getCurrentSkillOf(this.unit).target = BattleUnit.getAnchorOf(this.unit);
                            BattleUnit.getAnchorOf(this.unit).attacker = BattleUnit.getAnchorOf(this.unit);
                            if (BattleUnit.getCurrentSkillOf(this.unit).resolve() == 4) {
                                BattleUnit.setPhaseOf(this.unit, (byte)4);
                                return;
                            }
                        } else {
                            // A confused unit selects with type 2 and selector 0, whatever its
                            // skill's own target type is.
                            if (this.unit.isConfused()) {
                                BattleUnit.setTargetsOf(this.unit, null);
                                BattleUnit.setTargetsOf(this.unit, BattleScreen.battleField.selectTargets(BattleUnit.getAnchorOf(this.unit), 2, 0, BattleUnit.getCurrentSkillOf(this.unit).getTargetCount()));
                            } else if (BattleUnit.getCurrentSkillOf(this.unit).targetType == 4) {
                                // Target type 4 hits only the acting unit.
                                BattleUnit.setTargetsOf(this.unit, new BattleUnit[]{BattleUnit.getAnchorOf(this.unit)});
                            } else {
                                BattleUnit.setTargetsOf(this.unit, null);
                                BattleUnit.setTargetsOf(this.unit, BattleScreen.battleField.selectTargets(BattleUnit.getAnchorOf(this.unit), BattleUnit.getCurrentSkillOf(this.unit).targetType, BattleUnit.getTargetCodeOf(this.unit), BattleUnit.getCurrentSkillOf(this.unit).getTargetCount()));
                            }

                            // An empty selection ends the turn with nothing charged.
                            if (BattleUnit.getTargetsOf(this.unit) == null) {
                                BattleUnit.setPhaseOf(this.unit, (byte)4);
                                return;
                            }

                            // If the first target is already dead, the phase set to 4 is the
                            // target's own, not the actor's.
                            if (BattleUnit.getTargetsOf(this.unit)[0].state == 3) {
                                BattleUnit.setPhaseOf(BattleUnit.getTargetsOf(this.unit)[0], (byte)4);
                            }

                            // The HUD target is the first target; state 7 compares against it to
                            // decide whether this unit counterattacks.
                            BattleScreen.battleHud.target = BattleUnit.getTargetsOf(this.unit)[0];
                            if (BattleUnit.getCurrentSkillOf(this.unit).id == 1 || BattleUnit.getCurrentSkillOf(this.unit).id == 2) {
                                // Base skills 1 and 2 apply the actor's type-2 effects once per
                                // action, before any target resolves.
                                this.unit.stats.applyEffects((byte)2, BattleUnit.getAnchorOf(this.unit));
                            }

                            for(int i = 0; i < BattleUnit.getTargetsOf(this.unit).length; ++i) {
                                BattleUnit target = BattleUnit.getTargetsOf(this.unit)[i];
                                BattleUnit.getCurrentSkillOf(this.unit).target = target;
                                target.attacker = BattleUnit.getAnchorOf(this.unit);
                                // Each target is resolved now, but its result is applied later by
                                // performAction when the hit lands.
                                BattleUnit.setPendingActionOf(target, (byte)BattleUnit.getCurrentSkillOf(this.unit).resolve());
                                // Skill ids 5, 33, 13, 95 and 96 get no per-target projectile;
                                // playSkillResult builds one shared effect for them instead.
                                if (BattleUnit.getCurrentSkillOf(this.unit).effectId > 0 && BattleUnit.getCurrentSkillOf(this.unit).id != 5 && BattleUnit.getCurrentSkillOf(this.unit).id != 33 && BattleUnit.getCurrentSkillOf(this.unit).id != 13 && BattleUnit.getCurrentSkillOf(this.unit).id != 95 && BattleUnit.getCurrentSkillOf(this.unit).id != 96) {
                                    EffectAnimation effect = BattleUnit.createEffect(BattleUnit.getCurrentSkillOf(this.unit).effectId, 1, BattleUnit.getAnchorOf(this.unit), target);
                                    if (BattleUnit.getCurrentSkillOf(this.unit).id == 14 || BattleUnit.getCurrentSkillOf(this.unit).id == 21 || BattleUnit.getCurrentSkillOf(this.unit).id == 24 || BattleUnit.getCurrentSkillOf(this.unit).id == 25 || BattleUnit.getCurrentSkillOf(this.unit).id == 19 || BattleUnit.getCurrentSkillOf(this.unit).id == 16) {
                                        // For these ids, the effect starts 90 px left of the
                                        // actor's centre, at the target's centre height.
                                        effect.setStartPosition(BattleUnit.getAnchorOf(this.unit).getCenterX() - 90, target.getCenterY());
                                    }

                                    Mover mover;
                                    if (BattleUnit.getCurrentSkillOf(this.unit).id == 19 && (mover = effect.getMover()) != null) {
                                        // Skill 19 with a mover instead starts at the target's
                                        // body height and flies to the target's body point.
                                        effect.setStartPosition(BattleUnit.getAnchorOf(this.unit).getCenterX() - 90, target.getBodyY());
                                        mover.setTarget(target.getBodyX(), target.getBodyY());
                                    }

                                    // Kept disabled in the shared back layers until onHitFrame
                                    // enables them all.
                                    effect.setEnabled(false);
                                    target.addBackEffect(effect);
                                }

                                if (BattleUnit.getCurrentSkillOf(this.unit).getHitEffect() > 0) {
                                    // Goes into the target's own hit layer, which addHitEffect
                                    // hides until the hit is applied.
                                    target.addHitEffect(this.unit.createEffectObj(BattleUnit.getCurrentSkillOf(this.unit).getHitEffect(), 1));
                                }
                            }

                            this.unit.playSkillResult(BattleUnit.getCurrentSkillOf(this.unit).id);
                        }

                        // For example, getCost() of 2 sets the cooldown to 3, and endTurn brings
                        // it back to 0 after three turns.
                        BattleUnit.getCurrentSkillOf(this.unit).cooldown = (byte)(BattleUnit.getCurrentSkillOf(this.unit).getCost() + 1);
                        if (BattleUnit.getCurrentSkillOf(this.unit).id != 1 && BattleUnit.getCurrentSkillOf(this.unit).id != 2) {
                            // Skills other than 1 and 2 cost their cost plus half the level,
                            // rounded down; cost 10 at level 7 takes 13 from the skill's pool.
                            this.unit.stats.adjustPool(-BattleUnit.getCurrentSkillOf(this.unit).cost - this.unit.stats.level / 2, BattleUnit.getCurrentSkillOf(this.unit).getPoolType());
                        }

                        long elapsed = System.currentTimeMillis() - startTime;
                        System.out.println(new StringBuffer().append("攻击流程运算耗时:").append(elapsed).append("毫秒").toString());
                        // the attack step lasts at least 300 ms
                        if (elapsed < 300L) {
                            // A flow that took 120 ms sleeps the remaining 180 ms.
                            Thread.sleep(300L - elapsed);
                        }

                        // Starts the cast animation; the sprite's callbacks take over from here.
                        this.unit.setState((byte)1);
                    } catch (InterruptedException e) {
                        // If interrupted, the trace is printed and state 1 is never set.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * With restore true, hp is set to max and getMp() is added to pool 0 through adjustPool. Side
     * 1 units then swap the fallen sprite back for the queued or home one.
     */
    public final void revive(boolean restore) {
        if (restore) {
            this.stats.setCurrentHp(this.stats.getHp());
            this.stats.adjustPool(this.stats.getMp(), (byte)0);
        }

        this.setState(this.checkDeath(false));
        if (this.side == 1) {
            this.restoreSprite();
        }

    }

    public final void changeHp(int amount) {
        this.changeHpChecked(amount, false);
    }

    /**
     * Shows popup type 4 with the amount, then changes pool 0 by it.
     */
    public final void changeMp(int amount) {
        this.showStatus(amount, 4);
        this.stats.changePool(amount, (byte)0);
    }

    /**
     * Combo hits show popup type 2 whatever the sign; otherwise negative amounts show type 1 and
     * zero or positive amounts show type 0. No death check happens here.
     */
    public final void changeHpChecked(int amount, boolean combo) {
        if (combo) {
            this.showStatus(amount, 2);
        } else if (amount < 0) {
            this.showStatus(amount, 1);
        } else {
            this.showStatus(amount, 0);
        }

        this.stats.addCurrentHp(amount);
    }

    public final int getSpriteX() {
        return this.sprite.getPosX();
    }

    public final int getSpriteY() {
        return this.sprite.y + this.sprite.getOffsetY(1);
    }

    /**
     * Supplies the sprite's top y as the Indexed value.
     */
    public final int getIndex() {
        return this.getSpriteY();
    }

    /**
     * Returns 3 for hp at or below zero and 0 otherwise, matching setState codes. With reward
     * true, a dead side-2 unit adds 2 to its attacker's pool 1, so attacker must be set.
     */
    public final byte checkDeath(boolean reward) {
        if (this.stats.currentHp <= 0) {
            if (reward && this.side == 2) {
                this.attacker.stats.adjustPool(2, (byte)1);
            }

            return 3;
        } else {
            return 0;
        }
    }

    public final byte getSide() {
        if (this.side == 1) {
            return 1;
        } else {
            // Side values other than 1 and 2 report as 0.
            return (byte)(this.side == 2 ? 2 : 0);
        }
    }

    public final boolean hasShield() {
        if (this.stats.charmType > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isConfused() {
        if (this.stats.confusion > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasRegen() {
        if (this.stats.regen > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasPoison() {
        if (this.stats.poison > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final int getSpeed() {
        return this.stats.getSpeed();
    }

    /**
     * Linear scan of the active skills; returns the first match, or null when there is no list or
     * no match.
     */
    public final Skill findSkill(int skillId) {
        if (this.skills == null) {
            return null;
        } else {
            for(int i = 0; i < this.skills.size; ++i) {
                Skill skill;
                if ((skill = (Skill)this.skills.get(i)).id == skillId) {
                    return skill;
                }
            }

            return null;
        }
    }

    /**
     * Each state acts on entry, and most set nextState, which complete and onActionEnd enter when
     * the sprite finishes its action.
     */
    public final void setState(byte state) {
        this.state = state;
        switch(this.state) {
            case 0:
                this.sprite.setAction((byte)0);
                this.nextState = 0;
                return;
            case 1:
                // Reach 1 brings the unit to the front and moves it to the first target using mode
                // 1. It flips the sprite when that target is on the same side. This unit's bars
                // and front effects stay hidden until recovery.
                if (this.currentSkill.getReach() == 1) {
                    this.frontEffects.visible = false;
                    this.overlays.visible = false;
                    this.field.setFront(this);
                    if (this.targets[0].side == this.side) {
                        this.sprite.toggleMirror();
                        this.mirrored = true;
                    }

                    this.sprite.placeAt(this.targets[0], this, 1);
                } else if (this.currentSkill.id == 14 || this.currentSkill.id == 21 || this.currentSkill.id == 24 || this.currentSkill.id == 25 || this.currentSkill.id == 19 || this.currentSkill.id == 16) {
                    this.frontEffects.visible = false;
                    this.overlays.visible = false;
                    this.sprite.placeNear(this.targets[0], this);
                }

                this.showSkillEffect();
                this.nextState = 6;
                byte action;
                // When the sprite has no action for the skill's cast, it falls back to action 5
                // for reach 2 and action 4 otherwise.
                if ((action = this.sprite.setAction(this.currentSkill.getCastAction())) == -1) {
                    action = (byte)(this.currentSkill.getReach() == 2 ? 5 : 4);
                    this.sprite.setAction(action);
                    return;
                }

                return;
            case 2:
            default:
                return;
            case 3:
                // Forces hp to exactly 0; state 4 follows once the death animation reports
                // completion.
                this.stats.setCurrentHp(0);
                this.nextState = 4;
                this.showFallen();
                this.sprite.playAction((byte)2, (byte)3);
                return;
            case 4:
                // Entered after the death animation: the state returns to 3 and all buffs are
                // dropped.
                this.state = 3;
                this.buffs.clear();
                return;
            case 5:
                // Reveals the hit layers hidden by addHitEffect and plays the hit action; state 7
                // follows.
                this.hitEffects.visible = true;
                this.backEffects.visible = true;
                this.nextState = 7;
                this.sprite.setAction((byte)1);
                return;
            case 6:
                this.nextState = 0;
                // The first arrival starts recovery. A later arrival only resets nextState, so the
                // thread never runs twice.
                if (this.resolved) {
                    return;
                }

                this.resolved = true;
                this.awaitRecovery();
                return;
            case 7:
                this.nextState = 0;
                // A target of a melee skill that is also the HUD target applies its type-3
                // effects. Its bonusDamage is then taken from the attacker, with its effect played
                // on the attacker.
                if (this.attacker.currentSkill.getReach() == 1 && BattleScreen.battleHud.target.equals(this)) {
                    this.stats.applyEffects((byte)3, this);
                    if (this.bonusDamage > 0) {
                        this.attacker.changeHp(-this.bonusDamage);
                        if (this.bonusEffect > 0) {
                            EffectAnimation effect;
                            (effect = createEffect(this.bonusEffect, 1, this.anchor, this.attacker)).notifyTarget = false;
                            this.attacker.addBackEffect(effect);
                            this.attacker.sprite.setAction((byte)1);
                        }

                        this.bonusDamage = 0;
                    }
                }

                // Recomputes the state from hp with the death reward, without ending the turn.
                this.finishAction(false);
                return;
        }
    }

    // waits until the battle screen is clear, then returns the unit to its place
    private void awaitRecovery() {
        // Polls every 200 ms. It unflips the sprite, clears the front slot, moves the sprite back
        // to the anchor and reveals the layers, then ends the turn.
        new Thread() {
            private final BattleUnit unit;

            {
                this.unit = BattleUnit.this;
            }

            public final void run() {
                try {
                    do {
                        Thread.sleep(200L);
                    } while(!BattleScreen.isBattleClear());

                    if (BattleUnit.isMirroredOf(this.unit)) {
                        BattleUnit.getSpriteOf(this.unit).toggleMirror();
                        BattleUnit.setMirroredOf(this.unit, false);
                    }

                    if (BattleUnit.getTargetsOf(this.unit) != null) {
                        BattleUnit.getFieldOf(this.unit).clearFront();
                        BattleUnit.getSpriteOf(this.unit).placeAt(BattleUnit.getAnchorOf(this.unit), BattleUnit.getAnchorOf(this.unit), 0);
                    }

                    BattleUnit.getFrontEffectsOf(this.unit).visible = true;
                    BattleUnit.getOverlaysOf(this.unit).visible = true;
                    this.unit.finishAction(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
        // Runs right after the thread starts, so the sprite shows action 0 at the target's spot
        // until the thread moves it home.
        this.setState((byte)0);
    }

    /**
     * checkDeath(true) on this unit, so a dead side-2 unit pays its attacker. endPhase sets phase
     * 4, and the next tick ends the turn.
     */
    public final void finishAction(boolean endPhase) {
        this.setState(this.checkDeath(true));
        if (endPhase) {
            this.phase = 4;
        }

    }

    /**
     * Checked only while attackGuard is positive; true when any type-8 effect matches the given
     * value.
     */
    public final boolean isImmuneTo(int school) {
        if (this.stats.attackGuard > 0) {
            ItemList guards = this.stats.getEffectsOfType((byte)8);

            for(int i = 0; i < guards.size; ++i) {
                StatusEffect effect;
                if ((effect = (StatusEffect)guards.get(i)).matchesValue(school)) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean isImmuneToBuff(Buff buff) {
        // anchor is this unit after init, so the gate and the scanned list come from the same
        // stats.
        if (this.anchor.stats.buffGuard > 0) {
            ItemList guards = this.stats.getEffectsOfType((byte)8);

            for(int i = 0; i < guards.size; ++i) {
                StatusEffect effect;
                if ((effect = (StatusEffect)guards.get(i)).matchesId(buff)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for a negative selector, for physical and magic seals together, for ranged and melee
     * seals together, or for a melee seal on class 1. Physical 1 with every other seal at 0 gives
     * false.
     */
    public final boolean cannotAct() {
        if (this.targetCode < 0) {
            return true;
        } else {
            byte physical = this.stats.physicalSeal;
            byte magic = this.stats.magicSeal;
            byte ranged = this.stats.rangedSeal;
            byte melee = this.stats.meleeSeal;
            if ((physical <= 0 || magic <= 0) && (ranged <= 0 || melee <= 0) && (melee <= 0 || this.stats.classId != 1)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final boolean isMeleeSealed(int reach) {
        if (this.stats.meleeSeal > 0 && reach == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isMagicSealed(int school) {
        if (this.stats.magicSeal > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sprite frame event. In state 1, a skill with no projectile applies every target's result
     * now. Skills with a projectile or cast effect enable every effect in the shared layers
     * instead. Those layers must hold only EffectAnimation objects, because each entry is cast.
     */
    public final void onHitFrame() {
        System.out.println(new StringBuffer().append("触发施法或攻击行为！当前技能特效ID为：").append(this.currentSkill.effectId).toString());
        if (this.state == 1 && this.currentSkill.effectId <= 0) {
            for(int i = 0; i < this.targets.length; ++i) {
                this.targets[i].performAction();
            }
        }

        if (this.currentSkill.effectId > 0 || this.currentSkill.getCastEffect() > 0) {
            for(int i = 0; i < BattleScreen.effectLayer.layerCount; ++i) {
                EffectAnimation effect;
                (effect = (EffectAnimation)BattleScreen.effectLayer.getLayer(i)).setEnabled(true);
            }

            for(int i = 0; i < BattleScreen.spriteLayer.layerCount; ++i) {
                EffectAnimation effect;
                (effect = (EffectAnimation)BattleScreen.spriteLayer.getLayer(i)).setEnabled(true);
            }
        }

    }

    /**
     * Runs on the target. It binds any queued sprite, lets buffs react to the hit, then branches
     * on the stored result code.
     */
    private final void performAction() {
        this.hitEffects.visible = true;
        this.backEffects.visible = true;
        Skill skill = this.attacker.currentSkill;
        System.out.println(new StringBuffer().append("(英雄").append(this.attacker.heroId).append(")使用技能ID：").append(skill.id).append(" 攻击(英雄").append(this.heroId).append(")").append("\n").toString());
        if (this.hasPendingSprite) {
            this.attachSpriteBound(this.pendingSprite, false);
            this.pendingSprite = null;
            this.hasPendingSprite = false;
        }

        this.buffs.onOwnerHit();
        switch(this.pendingAction) {
            case 0:
                // The attacker's combo count decides the popup type; after the change, state 5
                // plays the hit reaction.
                this.changeHpChecked(this.actionValue, this.attacker.comboCount > 1);
                if (this.holdCode > 0) {
                    Input.setWaitState(true, this.holdCode);
                }

                if (this.attacker.bonusDamage > 0) {
                    // The attacker gains its bonusDamage, with the effect drawn from the attacker
                    // to this unit.
                    this.attacker.changeHp(this.attacker.bonusDamage);
                    if (this.attacker.bonusEffect > 0) {
                        EffectAnimation effect;
                        (effect = createEffect(this.attacker.bonusEffect, 1, this.attacker, this.anchor)).notifyTarget = false;
                        this.addBackEffect(effect);
                    }
                }

                this.buffs.refreshAnimations();
                this.setState((byte)5);
                break;
            case 1:
                // Results 1 and 2 change nothing and show popup type 3 with the value 1 or 0.
                this.showStatus(1, 3);
                break;
            case 2:
                this.showStatus(0, 3);
                break;
            case 3:
                this.changeHp(this.actionValue);
                if (!this.attacker.equals(this)) {
                    // A self-targeted result skips finishAction, leaving the actor's own state
                    // flow untouched.
                    this.finishAction(false);
                }
                break;
            case 4:
            default:
                break;
            case 5:
                this.changeMp(this.actionValue);
                break;
            case 6:
                this.showStatus(this.actionValue, 4);
                this.stats.changePool(this.actionValue, (byte)0);
                break;
            case 7:
                if (ActionController.byPercent) {
                    // By percent, integer division of max is used: 400 max hp at 25 gives +100.
                    // Otherwise the raw value goes to both hp and mp.
                    this.changeHp(this.stats.getStat("hp") * this.actionValue / 100);
                    this.changeMp(this.stats.getStat("mp") * this.actionValue / 100);
                } else {
                    this.changeHp(this.actionValue);
                    this.changeMp(this.actionValue);
                }
        }

        // Clears both units so that a repeated call without a new resolve falls through to the
        // default branch and changes nothing.
        this.holdCode = 0;
        this.pendingAction = -1;
        this.attacker.pendingAction = -1;
        this.attacker.comboCount = 1;
        this.attacker.bonusDamage = 0;
        this.attacker.bonusEffect = 0;
    }

    public final void complete() {
        // Both sprite callbacks advance the same way, into nextState.
        this.setState(this.nextState);
    }

    public final void onActionEnd() {
        this.setState(this.nextState);
    }

    public final void onHit() {
        this.performAction();
    }

    /**
     * Starts the given action and aims the effect from the source's centre toward the target.
     */
    public static final EffectAnimation createEffect(int animationId, int action, BattleUnit source, HitTarget target) {
        EffectAnimation effect;
        (effect = GameManager.modeConfig.getEffect(animationId)).startAction(action);
        effect.setStartPosition(source.getCenterX(), source.getCenterY());
        effect.setTarget(target);
        return effect;
    }

    /**
     * Dead units skip this. Front effects follow placements 1, 2 and 4, and overlays follow 3 and
     * 5; any other placement stays where it is.
     */
    public final void updateEffects() {
        if (this.state == 3) {
            return;
        }

        EffectAnimation effect;
        for(int i = 0; i < this.frontEffects.layerCount; ++i) {
            effect = (EffectAnimation)this.frontEffects.getLayer(i);
            switch(effect.placement) {
                case 1:
                    effect.setPosition(this.getLeftX(), this.getSpriteY());
                    break;
                case 2:
                    effect.setPosition(this.getCenterX(), this.getCenterY());
                    break;
                case 4:
                    effect.setPosition(this.getBodyX(), this.getBodyY());
            }
        }

        for(int i = 0; i < this.overlays.layerCount; ++i) {
            effect = (EffectAnimation)this.overlays.getLayer(i);
            switch(effect.placement) {
                case 3:
                    effect.setPosition(this.getCenterX(), this.getCenterY());
                    break;
                case 5:
                    effect.setPosition(this.getBodyX(), this.getBodyY());
            }
        }
    }

    public final void showStatus(int value, int type) {
        // Popup at the sprite's top; the flag tells BattleScreen whether the unit is on side 1.
        BattleScreen.addEffect(value, this.getSpriteX(), this.getSpriteY(), this.side == 1, type);
    }

    public final void addFrontEffect(EffectAnimation display) {
        this.placeEffect(this.frontEffects, this.overlays, display, 0, 0);
    }

    public final void addBackEffect(EffectAnimation display) {
        this.placeEffect(BattleScreen.effectLayer, BattleScreen.spriteLayer, display, 0, 0);
    }

    // the effect's mode picks its anchor point and which of the two layers takes it
    private void placeEffect(LayerManager lowerLayer, LayerManager upperLayer, EffectAnimation effect, int offsetX, int offsetY) {
        switch(effect.placement) {
            case 1:
                effect.setPosition(this.getLeftX() + offsetX, this.getSpriteY() + offsetY);
                lowerLayer.addLayer(effect);
                break;
            case 2:
                effect.setPosition(this.getCenterX() + offsetX, this.getCenterY() + offsetY);
                lowerLayer.addLayer(effect);
                break;
            case 3:
                effect.setPosition(this.getCenterX() + offsetX, this.getCenterY() + offsetY);
                upperLayer.addLayer(effect);
                break;
            case 4:
                effect.setPosition(this.getBodyX() + offsetX, this.getBodyY() + offsetY);
                lowerLayer.addLayer(effect);
                break;
            case 5:
                effect.setPosition(this.getBodyX() + offsetX, this.getBodyY() + offsetY);
                upperLayer.addLayer(effect);
                break;
            default:
                effect.setPosition(this.getBodyX() + offsetX, this.getBodyY() + offsetY);
                lowerLayer.addLayer(effect);
        }

    }

    public final void attachFallenSprite() {
        byte spriteId = 0;
        // Class 1 maps to sprite 14, 3 to 15 and 4 to 16, and any other class to 0.
        switch(this.stats.classId) {
            case 1:
                spriteId = 14;
                break;
            case 3:
                spriteId = 15;
                break;
            case 4:
                spriteId = 16;
                break;
            case 2:
            default:
                break;
        }

        this.queueSprite(spriteId);
        // Binds at once without refreshing the state, so an ongoing death flow keeps its state.
        if (this.hasPendingSprite) {
            this.attachSpriteBound(this.pendingSprite, false);
            this.pendingSprite = null;
            this.hasPendingSprite = false;
        }

    }

    public final void showFallen() {
        if (this.side == 2) {
            return;
        }
        this.attachFallenSprite();
    }

    /**
     * Values other than 0 and 1 keep the old base skill, but the current skill is still reset to
     * it.
     */
    public final void setBaseSkill(byte skillId) {
        switch(skillId) {
            case 0:
                this.baseSkill = GameManager.findSkillCopy(1);
                break;
            case 1:
                this.baseSkill = GameManager.findSkillCopy(2);
        }

        this.currentSkill = this.baseSkill;
    }

    public final int getLeftX() {
        return this.sprite.x + this.sprite.getOffsetX(1);
    }

    public final int getCenterX() {
        return this.getBodyX();
    }

    /**
     * Body y minus half the vertical gap between points 0 and 1. For y 100, offset0 40 and offset1
     * 0, the gap is 40 and the result is 140 - 20 = 120.
     */
    public final int getCenterY() {
        int bodyOffset = this.sprite.getOffsetY(0);
        int spriteOffset = this.sprite.getOffsetY(1);
        int height = Math.abs(spriteOffset - bodyOffset);
        return this.sprite.y + this.sprite.getOffsetY(0) - height / 2;
    }

    public final int getBodyX() {
        return this.sprite.x + this.sprite.getOffsetX(0);
    }

    public final int getBodyY() {
        return this.sprite.y + this.sprite.getOffsetY(0);
    }

    /**
     * The cast effect is added disabled at action 4, with offset (-43, 0) for skill 3 and (-8,
     * -10) otherwise; onHitFrame enables it.
     */
    public final void showSkillEffect() {
        int animationId;
        if ((animationId = this.currentSkill.getCastEffect()) <= 0) {
            return;
        }
        EffectAnimation display = GameManager.modeConfig.getEffect(animationId);
        display.setEnabled(false);
        display.getAnimator().setAction((byte)4);
        if (this.currentSkill.id == 3) {
            this.placeEffectAt(display, -43, 0);
        } else {
            this.placeEffectAt(display, -8, -10);
        }
    }

    public final void placeEffectAt(EffectAnimation effect, int offsetX, int offsetY) {
        this.placeEffect(BattleScreen.effectLayer, BattleScreen.spriteLayer, effect, offsetX, offsetY);
    }

    /**
     * Hides the target's hit and back layers so the effect appears only when performAction or
     * state 5 reveals them.
     */
    public final void addHitEffect(EffectAnimation effect) {
        this.hitEffects.visible = false;
        this.backEffects.visible = false;
        this.placeEffect(this.hitEffects, this.backEffects, effect, 0, 0);
    }

    /**
     * Only ids 5, 33, 13, 95 and 96 do anything here. Skill 5 sets hitsAllTargets and falls
     * through to 13's placement at offset (7, 20), while 13 alone leaves the flag unchanged. Ids
     * 33, 95 and 96 sit at x 200 and y halfHeight + 10.
     */
    public final void playSkillResult(int skillId) {
        if (skillId == 5 || skillId == 33 || skillId == 13 || skillId == 95 || skillId == 96) {
            EffectAnimation effect = GameManager.modeConfig.getEffect(this.currentSkill.effectId);
            switch(skillId) {
                case 5:
                    EffectAnimation.hitsAllTargets = true;
                case 13:
                    effect.setEnabled(false);
                    effect.startAction(1);
                    this.placeEffectAt(effect, 7, 20);
                    break;
                case 33:
                    effect.setEnabled(false);
                    effect.startAction(1);
                    effect.setPosition(200, GameData.halfHeight + 10);
                    BattleScreen.effectLayer.addLayer(effect);
                    EffectAnimation.hitsAllTargets = true;
                    break;
                case 95:
                case 96:
                    effect.setEnabled(false);
                    effect.startAction(1);
                    effect.setPosition(200, GameData.halfHeight + 10);
                    BattleScreen.effectLayer.addLayer(effect);
                    EffectAnimation.hitsAllTargets = true;
            }

            // The shared effect is aimed at the first target only.
            if (this.targets != null) {
                effect.setTarget(this.targets[0]);
            }

        }
    }

    public final EffectAnimation createEffectObj(int animationId, int action) {
        EffectAnimation effect;
        (effect = GameManager.modeConfig.getEffect(animationId)).startAction(action);
        return effect;
    }

    /**
     * Left x minus the horizontal gap between points 0 and 2; getWidth is twice that gap, so
     * offsets 10 and 25 give a width of 30.
     */
    public final int getLeftEdge() {
        return this.getLeftX() - Math.abs(this.sprite.getOffsetX(0) - this.sprite.getOffsetX(2));
    }

    public final int getTop() {
        return this.getSpriteY();
    }

    public final int getWidth() {
        return Math.abs((this.sprite.getOffsetX(0) - this.sprite.getOffsetX(2)) * 2);
    }

    public final int getHeight() {
        return Math.abs(this.sprite.getOffsetY(0) - this.sprite.getOffsetY(1));
    }

    public final boolean hasAura() {
        if (this.stats.aura > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Paints bars and overlays, back effects, passives, aura, sprite, highlight marker, front
     * effects, then hit effects. Passives are applied on the first draw, even for an invisible
     * unit.
     */
    public final void draw(TranslatedCanvas g) {
        if (this.initCount < 1) {
            this.applyPassives(this.stats);
            ++this.initCount;
        }

        if (!this.visible) {
            return;
        }

        if (this.overlays.visible) {
            if (this.state != 3) {
                // hp and mp bars above the unit
                int hpWidth = GameUtil.combineValues(30, this.stats.getStat("hp"), this.stats.currentHp);
                g.setColor(5309187);
                g.drawRect(this.getSpriteX() - 15, this.getSpriteY() - 7, 30, 1);
                g.setColor(16711680);
                g.drawRect(this.getSpriteX() - 15, this.getSpriteY() - 7, hpWidth, 1);
                g.setColor(0);
                g.drawRect(this.getSpriteX() - 15, this.getSpriteY() - 8, 30, 3);
                int mpWidth = GameUtil.combineValues(30, this.stats.getMp(), this.stats.currentMp);
                g.setColor(5309187);
                g.drawRect(this.getSpriteX() - 15, this.getSpriteY() - 5, 30, 1);
                g.setColor(255);
                g.drawRect(this.getSpriteX() - 15, this.getSpriteY() - 5, mpWidth, 1);
                g.setColor(0);
                g.drawRect(this.getSpriteX() - 15, this.getSpriteY() - 6, 30, 3);
            }

            this.overlays.draw(g);
        }

        this.backEffects.draw(g);
        this.displayList.draw(g);
        if (this.hasAura()) {
            ++this.auraFrames;
            int delay;
            // The aura waits 10 draws for class 1 and 15 otherwise. After the delay it draws every
            // frame, because the counter is pinned at delay + 1 so it cannot overflow.
            if (this.stats.classId == 1) {
                delay = 10;
            } else {
                delay = 15;
            }

            if (this.auraEffect == null) {
                this.ensureAuraEffect();
            }

            if (this.state != 3 && this.auraEffect != null) {
                this.auraEffect.setPosition(this.getHeadX(), this.getHeadY());
            }

            if (this.auraFrames > delay && this.auraEffect != null) {
                this.auraEffect.draw(g);
                this.auraFrames = delay + 1;
            }
        } else {
            // Losing the aura drops the effect and restarts the delay count.
            this.auraEffect = null;
            this.auraFrames = 0;
        }

        this.sprite.draw(g);
        if (this.highlighted) {
            BattleScreen.figSprite.draw(g);
        }

        this.frontEffects.draw(g);
        this.hitEffects.draw(g);
    }

    public final void ensureAuraEffect() {
        if (this.auraEffect != null) {
            return;
        }
        // Class 1 uses effect 53 and class 4 uses effect 54. Other classes leave the aura null, so
        // hasAura alone draws nothing.
        switch(this.stats.classId) {
            case 1:
                this.auraEffect = GameManager.modeConfig.getEffect(53);
                return;
            case 2:
            case 3:
            default:
                return;
            case 4:
                this.auraEffect = GameManager.modeConfig.getEffect(54);
        }
    }

    public final int getHeadX() {
        // Centre of sprite point 3, used to place the aura.
        return this.sprite.getCenterX(3);
    }

    public final int getHeadY() {
        return this.sprite.getCenterY(3);
    }

    /**
     * Static accessors that the anonymous thread classes use to read and write this unit's private
     * fields.
     */
    public static final Skill getBaseSkillOf(BattleUnit unit) {
        return unit.baseSkill;
    }

    public static final Skill getCurrentSkillOf(BattleUnit unit) {
        return unit.currentSkill;
    }

    public static final BattleUnit getAnchorOf(BattleUnit unit) {
        return unit.anchor;
    }

    public static final byte setPhaseOf(BattleUnit unit, byte phase) {
        return unit.phase = phase;
    }

    public static final BattleUnit[] setTargetsOf(BattleUnit unit, BattleUnit[] targets) {
        return unit.targets = targets;
    }

    public static final byte getTargetCodeOf(BattleUnit unit) {
        return unit.targetCode;
    }

    public static final BattleUnit[] getTargetsOf(BattleUnit unit) {
        return unit.targets;
    }

    public static final byte setPendingActionOf(BattleUnit unit, byte action) {
        return unit.pendingAction = action;
    }

    public static final boolean isMirroredOf(BattleUnit unit) {
        return unit.mirrored;
    }

    public static final ActionAnimator getSpriteOf(BattleUnit unit) {
        return unit.sprite;
    }

    public static final boolean setMirroredOf(BattleUnit unit, boolean pending) {
        return unit.mirrored = pending;
    }

    public static final HeroConfig getFieldOf(BattleUnit unit) {
        return unit.field;
    }

    public static final LayerManager getFrontEffectsOf(BattleUnit unit) {
        return unit.frontEffects;
    }

    public static final LayerManager getOverlaysOf(BattleUnit unit) {
        return unit.overlays;
    }
}
