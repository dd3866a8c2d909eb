/*
 * Holds the buffs on one battle unit in an array packed at the front, with count marking how many
 * slots are live. add either merges a buff into an existing one with the same id or appends it.
 * Appending also registers the buff with the owner's stats and, for some types, creates a front
 * effect animation. Every removal path ends in removeAt, which zeroes rounds, lets
 * refreshAnimation pick the visible animation for that placement, unregisters the buff from stats
 * and shifts later slots down. Because of that shift, removal loops step i back by one.
 * decrementTimers and onOwnerHit expire buffs over rounds and on hits.
 */
package unnamed;

public final class EffectList {
    private BattleUnit owner;
    /**
     * Starts with room for five; addSlot grows it by one slot whenever it is full, and removeAt
     * nulls the slot freed at the end.
     */
    private Buff[] slots = new Buff[5];
    /**
     * Number of live entries in slots; callers iterate from 0 to count - 1 using get.
     */
    public int count;

    public EffectList(BattleUnit owner) {
        this.owner = owner;
    }

    /**
     * Removes every buff with the given id; --i re-examines index i because removeAt shifts the
     * next buff into it.
     */
    public final void removeById(int id) {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (info.getId() != id) continue;
            this.removeAt(i);
            --i;
        }
    }

    /**
     * Removes every buff sharing at least one bit with flags; a zero mask could match nothing, so
     * it returns at once.
     */
    public final void removeFlagged(int flags) {
        if (flags == 0) {
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if ((info.flags & flags) == 0) continue;
            this.removeAt(i);
            --i;
        }
    }

    /**
     * Chooses which animation is visible among buffs sharing this buff's placement. A buff whose
     * rounds are zero (removeAt sets that first) ends and drops its own animation; then every
     * matching animation is hidden and one winner is shown again.
     */
    private final void refreshAnimation(Buff effect) {
        EffectAnimation animation;
        if ((animation = effect.animation) == null) {
            return;
        }
        if (animation != null && effect.rounds == 0) {
            animation.onActionEnd();
            effect.animation = null;
        }
        // Gathers each live buff whose animation shares the placement and hides it; a just-ended
        // buff is left out because its animation was cleared above.
        Buff[] candidates = new Buff[this.count];
        int matched = 0;
        for (int i = 0; i < this.count; ++i) {
            EffectAnimation other;
            if ((other = this.slots[i].animation) == null || other.placement != animation.placement) continue;
            other.setEnabled(false);
            candidates[matched++] = this.slots[i];
        }
        if (matched == 0) {
            return;
        }
        // A permanent buff (rounds -1) shows its own animation and skips the ranking.
        if (effect.rounds == -1) {
            animation.setEnabled(true);
            return;
        }
        // Move the candidate with the longest remaining duration to the front
        for (int i = 0; i < matched; ++i) {
            // A later candidate swaps into position i when its rounds are -1 or not smaller. With
            // rounds 2, 5, 3 the pass for i = 0 gives 3, 5, 2 and then 5, 3, 2, so the 5-round
            // buff is shown.
            if (candidates[i].rounds == -1) continue;
            for (int j = matched - 1; j > i; --j) {
                if (candidates[j].rounds != -1 && candidates[j].rounds < candidates[i].rounds) continue;
                Buff tmp = candidates[j];
                candidates[j] = candidates[i];
                candidates[i] = tmp;
            }
        }
        // Show the animation of the first candidate
        Buff first = candidates[0];
        first.animation.setEnabled(true);
    }

    /**
     * For buffs that end on hit, each hit removes one stack, and only the last stack removes the
     * buff; a buff with 3 stacks needs three hits.
     */
    public final void onOwnerHit() {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (!info.endsOnHit()) continue;
            if (info.stacks > 1) {
                --info.stacks;
                continue;
            }
            this.removeAt(i);
            --i;
        }
    }

    public final boolean hasId(int id) {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (info.getId() != id) continue;
            return true;
        }
        return false;
    }

    public final boolean hasFlag(int flags) {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if ((info.flags & flags) == 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns false only when a sprite buff is already active, the new buff also has a sprite, and
     * their ids differ. Every other outcome returns true, including when a zero-round buff or one
     * the owner is immune to is ignored.
     */
    public final boolean add(Buff effect) {
        if (effect.rounds == 0) {
            return true;
        }
        if (this.owner.isImmuneToBuff(effect)) {
            return true;
        }
        Buff activeEffect = this.findActive();
        // Only one sprite buff is kept. A new one with the same id just extends the active buff:
        // -1 on either side makes it permanent, otherwise the larger value wins (3 and 5 give 5).
        if (activeEffect != null && effect.hasSprite()) {
            if (activeEffect.getId() != effect.getId()) {
                return false;
            }
            if (effect.rounds == -1 || activeEffect.rounds == -1) {
                activeEffect.rounds = -1;
                return true;
            }
            activeEffect.rounds = (short)Math.max(activeEffect.rounds, effect.rounds);
            return true;
        }
        effect.setTarget(this.owner);
        boolean merged = false;
        // A negative max-stack count skips merging, so such buffs are appended as new entries.
        if (effect.getMaxStacks() >= 0) {
            for (int i = 0; i < this.count; ++i) {
                Buff existing = this.slots[i];
                if (existing.getId() != effect.getId()) continue;
                // The new buff inherits the existing animation, and the existing buff's effect is
                // reverted before it changes; execute((byte) 1) then applies it again with the
                // merged values.
                effect.animation = existing.animation;
                existing.revert();
                // Stacking buffs set amount to the new amount times the stack count, so amount 10
                // at a third stack gives 30. Buffs that don't stack, or are at their cap, keep the
                // larger amount.
                if (effect.getMaxStacks() > 0 && existing.stacks < existing.getMaxStacks()) {
                    ++existing.stacks;
                    existing.amount = effect.amount * existing.stacks;
                } else {
                    existing.amount = Math.max(existing.amount, effect.amount);
                }
                merged = true;
                // Rounds take the larger value, or -1 when the new buff is negative. effect.rounds
                // is then copied back so the caller sees the merged duration.
                existing.rounds = (short)Math.max(existing.rounds, effect.rounds);
                if (effect.rounds < 0) {
                    existing.rounds = -1;
                }
                effect.rounds = existing.rounds;
                existing.execute((byte) 1);
                break;
            }
            // A type 8 buff removes each buff the owner is now immune to, checking index i again
            // after each shift.
            if (effect.type == 8) {
                for (int i = 0; i < this.count; ++i) {
                    if (!this.owner.isImmuneToBuff(this.slots[i])) continue;
                    // remove buffs the new guard blocks
                    this.removeAt(i);
                    --i;
                }
            }
        }
        if (!merged) {
            this.addSlot(effect);
            // An animation is created only for the listed types, only when the buff has a positive
            // extra value and did not inherit one. It is hidden unless the owner equals its own
            // attacker.
            if ((effect.type == 1 || effect.type == 7 || effect.type == 8 || effect.type == 5 || effect.type == 9 || effect.type == 10) && effect.animation == null && effect.extra > 0) {
                EffectAnimation animation = BattleUnit.createEffect(effect.extra, effect.getSpriteId(), this.owner, this.owner);
                if (!this.owner.equals(this.owner.attacker)) {
                    animation.setEnabled(false);
                }
                animation.notifyTarget = false;
                this.owner.addFrontEffect(animation);
                effect.animation = animation;
            }
        }
        return true;
    }

    public final void refreshAnimations() {
        for (int i = 0; i < this.count; ++i) {
            Buff info;
            if ((info = this.slots[i]).extra <= 0) continue;
            this.refreshAnimation(info);
        }
    }

    /**
     * Grows the array by one slot when it is full, so five live buffs move into a six-slot array.
     * The buff is then registered with the owner's stats before it is stored.
     */
    private final void addSlot(Buff effect) {
        if (this.count == this.slots.length) {
            Buff[] temp = new Buff[this.count + 1];
            System.arraycopy(this.slots, 0, temp, 0, this.count);
            this.slots = temp;
        }
        this.owner.stats.addEffect(effect);
        this.slots[this.count] = effect;
        ++this.count;
    }

    /**
     * Counts each timed buff down once. Buffs at -1 are permanent and skipped; a buff at 1 round
     * drops to 0 and is removed.
     */
    public final void decrementTimers() {
        for (int i = 0; i < this.count; ++i) {
            Buff info;
            if ((info = this.slots[i]).rounds == -1) continue;
            --info.rounds;
            if (info.rounds > 0) continue;
            this.removeAt(i);
            --i;
        }
    }

    /**
     * Returns the first buff that has a sprite, or null; add keeps at most one such buff in the
     * list.
     */
    private final Buff findActive() {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (!info.hasSprite()) continue;
            return info;
        }
        return null;
    }

    /**
     * Callers pass an index below count; the slots past it are null.
     */
    public final Buff get(int index) {
        return this.slots[index];
    }

    /**
     * Empties the list without shifting entries or refreshing animations. Buffs with a positive
     * extra value end their animation, each buff is unregistered from the stats, and count resets
     * to zero.
     */
    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            Buff info;
            if ((info = this.slots[i]).extra > 0 && info.animation != null) {
                info.animation.onActionEnd();
                info.animation = null;
            }
            this.owner.stats.removeEffect(info);
            this.slots[i] = null;
        }
        this.count = 0;
    }

    /**
     * Returns false when the list is empty or index is at or past count. Zeroing rounds first
     * makes refreshAnimation end this buff's animation and show another one for the same
     * placement. Later entries then shift down one slot and the freed last slot is nulled.
     */
    public final boolean removeAt(int index) {
        if (this.count <= 0 || index >= this.count) {
            return false;
        }
        Buff[] refs;
        Buff info;
        (info = (refs = this.slots)[index]).rounds = 0;
        if (info.extra > 0) {
            this.refreshAnimation(info);
        }
        this.owner.stats.removeEffect(info);
        if (this.count > 1) {
            for (int i = index; i < this.count; ++i) {
                if (i >= this.count - 1) continue;
                refs[i] = refs[i + 1];
            }
        }
        refs[--this.count] = null;
        return true;
    }
}
