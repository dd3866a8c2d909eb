package unnamed;

public final class EffectList {
    private BattleUnit owner;
    private Buff[] slots = new Buff[5];
    public int count;

    public EffectList(BattleUnit owner) {
        this.owner = owner;
    }

    public final void removeById(int id) {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (info.getCooldown() != id) continue;
            this.removeAt(i);
            --i;
        }
    }

    public final void removeFlagged(int flags) {
        if (flags == 0) {
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if ((info.maxHp & flags) == 0) continue;
            this.removeAt(i);
            --i;
        }
    }

    private final void stackEffect(Buff effect) {
        EffectAnimation projectile;
        if ((projectile = effect.owner) == null) {
            return;
        }
        if (projectile != null && effect.speed == 0) {
            projectile.tick();
            effect.owner = null;
        }
        Buff[] candidates = new Buff[this.count];
        int matched = 0;
        for (int i = 0; i < this.count; ++i) {
            EffectAnimation track;
            if ((track = this.slots[i].owner) == null || track.mode != projectile.mode) continue;
            track.setEnabled(false);
            candidates[matched++] = this.slots[i];
        }
        if (matched == 0) {
            return;
        }
        if (effect.speed == -1) {
            projectile.setEnabled(true);
            return;
        }
        // Move the candidate with the longest remaining duration to the front
        for (int i = 0; i < matched; ++i) {
            if (candidates[i].speed == -1) continue;
            for (int j = matched - 1; j > i; --j) {
                if (candidates[j].speed != -1 && candidates[j].speed < candidates[i].speed) continue;
                Buff tmp = candidates[j];
                candidates[j] = candidates[i];
                candidates[i] = tmp;
            }
        }
        // Show the animation of the first candidate
        Buff first = candidates[0];
        first.owner.setEnabled(true);
    }

    public final void updateAll() {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (!info.isFrozen()) continue;
            if (info.kind > 1) {
                --info.kind;
                continue;
            }
            this.removeAt(i);
            --i;
        }
    }

    public final boolean hasId(int id) {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (info.getCooldown() != id) continue;
            return true;
        }
        return false;
    }

    public final boolean hasFlag(int flags) {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if ((info.maxHp & flags) == 0) continue;
            return true;
        }
        return false;
    }

    public final boolean add(Buff effect) {
        if (effect.speed == 0) {
            return true;
        }
        if (this.owner.matchesHit(effect)) {
            return true;
        }
        Buff activeEffect = this.findActive();
        if (activeEffect != null && effect.isAlive()) {
            if (activeEffect.getCooldown() != effect.getCooldown()) {
                return false;
            }
            if (effect.speed == -1 || activeEffect.speed == -1) {
                activeEffect.speed = -1;
                return true;
            }
            activeEffect.speed = (short)Math.max(activeEffect.speed, effect.speed);
            return true;
        }
        effect.setTarget(this.owner);
        boolean findExisting = false;
        if (effect.getDefense() >= 0) {
            for (int i = 0; i < this.count; ++i) {
                Buff exists = this.slots[i];
                if (exists.getCooldown() != effect.getCooldown()) continue;
                effect.owner = exists.owner;
                exists.revert();
                if (effect.getDefense() > 0 && exists.kind < exists.getDefense()) {
                    ++exists.kind;
                    exists.amount = effect.amount * exists.kind;
                } else {
                    exists.amount = Math.max(exists.amount, effect.amount);
                }
                findExisting = true;
                exists.speed = (short)Math.max(exists.speed, effect.speed);
                if (effect.speed < 0) {
                    exists.speed = -1;
                }
                effect.speed = exists.speed;
                exists.execute((byte) 1);
                break;
            }
            if (effect.type == 8) {
                for (int i = 0; i < this.count; ++i) {
                    if (!this.owner.matchesHit(this.slots[i])) continue;
                    // remove existing hit effect
                    this.removeAt(i);
                    --i;
                }
            }
        }
        if (!findExisting) {
            this.addSlot(effect);
            if ((effect.type == 1 || effect.type == 7 || effect.type == 8 || effect.type == 5 || effect.type == 9 || effect.type == 10) && effect.owner == null && effect.extra > 0) {
                EffectAnimation animation = BattleUnit.createEffect(effect.extra, effect.getHp(), this.owner, this.owner);
                if (!this.owner.equals(this.owner.attacker)) {
                    animation.setEnabled(false);
                }
                animation.autoUpdate = false;
                this.owner.addFrontEffect(animation);
                effect.owner = animation;
            }
        }
        return true;
    }

    public final void tickDurations() {
        for (int i = 0; i < this.count; ++i) {
            Buff info;
            if ((info = this.slots[i]).extra <= 0) continue;
            this.stackEffect(info);
        }
    }

    private final void addSlot(Buff effect) {
        if (this.count == this.slots.length) {
            Buff[] temp = new Buff[this.count + 1];
            System.arraycopy(this.slots, 0, temp, 0, this.count);
            this.slots = temp;
        }
        this.owner.stats.addSkill(effect);
        this.slots[this.count] = effect;
        ++this.count;
    }

    public final void decrementTimers() {
        for (int i = 0; i < this.count; ++i) {
            Buff info;
            if ((info = this.slots[i]).speed == -1) continue;
            --info.speed;
            if (info.speed > 0) continue;
            this.removeAt(i);
            --i;
        }
    }

    private final Buff findActive() {
        for (int i = 0; i < this.count; ++i) {
            Buff info = this.slots[i];
            if (!info.isAlive()) continue;
            return info;
        }
        return null;
    }

    public final Buff get(int index) {
        return this.slots[index];
    }

    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            Buff info;
            if ((info = this.slots[i]).extra > 0 && info.owner != null) {
                info.owner.tick();
                info.owner = null;
            }
            this.owner.stats.removeSkill(info);
            this.slots[i] = null;
        }
        this.count = 0;
    }

    public final boolean removeAt(int index) {
        if (this.count <= 0 || index >= this.count) {
            return false;
        }
        Buff[] refs;
        Buff info;
        (info = (refs = this.slots)[index]).speed = 0;
        if (info.extra > 0) {
            this.stackEffect(info);
        }
        this.owner.stats.removeSkill(info);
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
