/*
 * Plays a skill or attack effect through an ActionAnimator and, as that animator's callback,
 * passes hit and end events on to the HitTarget. Call setAnimator first: it installs this object
 * as the callback, and nearly every method uses the animator. When flying, a Mover carries the
 * effect from setStartPosition toward the target's centre, and draw() switches to action 4 once
 * the effect overlaps the target. complete() disables the effect and sets the flag that isDone()
 * reports.
 */
package unnamed;

/**
 * 技能与攻击的动画效果 (可飞向目标)
 */
public final class EffectAnimation implements Layer, ActionCallback{

    private ActionAnimator animator;
    private HitTarget target; // 攻击目标
    private Mover mover; // 飞向目标用
    /**
     * This flag is static, so setting it makes the next onHitFrame of any instance hit all
     * targets; onHitFrame then resets it.
     */
    public static boolean hitsAllTargets;
    public boolean flying;
    public boolean notifyTarget = true;

    public byte placement;
    private boolean enabled = true;
    private boolean finished;

    public final void toggleMirror() {
        animator.toggleMirror();
    }

    public final void setAnimator(ActionAnimator animator) {
        this.animator = animator;
        animator.callback = this;
    }

    /**
     * -1 selects action 0, which setTarget uses while flying. Any other value selects action 4.
     */
    public final void startAction(int action) {
        if (action == -1) {
            animator.setAction((byte) 0);
            return;
        }
        animator.setAction((byte) 4);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        animator.visible = enabled;
    }

    public final boolean isDone() {
        return finished;
    }

    /**
     * setFlying(true) must come before setTarget and setStartPosition, because both use the mover
     * without a null check.
     */
    public final void setFlying(boolean flying) {
        this.flying = flying;
        if (flying) {
            mover = new Mover();
        }
    }

    /**
     * Mirroring is skipped when actionType is 0. A BattleUnit that is not equal to its own
     * attacker mirrors when its side equals actionType, and one that is equal mirrors when the
     * sides differ. Other targets mirror when the sides are equal.
     */
    public final void setTarget(HitTarget target) {
        if (flying) {
            mover.setTarget(((BattleUnit) target).getCenterX(), ((BattleUnit) target).getCenterY());
            mover.setSpeed(25);
            startAction(-1);
        }

        if (animator.actionType != 0) {
            if (target instanceof BattleUnit) {
				BattleUnit unit = (BattleUnit) target;
				if (!unit.equals(unit.attacker)) {
					if (target.getSide() == animator.actionType) {
						animator.toggleMirror();
					}
				}
				else if (target.getSide() != animator.actionType) {
					animator.toggleMirror();
				}
			}
            else if (target.getSide() == animator.actionType) {
                animator.toggleMirror();
            }
        }
        this.target = target;
    }

    /**
     * A flying effect ignores this, because draw() repositions it from the mover on every frame.
     */
    public final void setPosition(int x, int y) {
        if (flying) {
            return;
        }

        animator.setPosition(x, y);
    }


    public final void draw(TranslatedCanvas gfx) {
        if (!enabled) {
            animator.visible = true;
            return;
        }

        // A target in state 3 completes the effect, but this frame is still drawn.
        if (target instanceof BattleUnit && target != null) {
            if (((BattleUnit)target).state == 3) {
                complete();
            }
        }

        if (flying) {
            animator.setPosition(mover.getX(), mover.getY());
            mover.step();
            // The effect's hit box is 30x8 at (posX-4, y-4). For example, posX 100 and y 50 give x
            // 96..126 and y 46..54, tested against the target's bounds.
            if (GameUtil.rectsOverlap(animator.getPosX() - 4, animator.y - 4, 30, 8,((BattleUnit)target).getLeftEdge(), ((BattleUnit)target).getTop(),((BattleUnit)target).getWidth(), ((BattleUnit)target)
                    .getHeight())) {
                animator.setAction((byte) 4);
                flying = false;
            }
        }
        animator.draw(gfx);
    }



    public final ActionAnimator getAnimator() {
        if (animator == null) {
            return null;
        }
        return animator;
    }

    public final Mover getMover() {
        if (mover == null) {
            return null;
        }
        return mover;
    }

    /**
     * The mover starts from the animator's resolved x, so the flight begins where the effect is
     * drawn.
     */
    public final void setStartPosition(int x, int y) {
        if (flying) {
            animator.setPosition(x, y);
            mover.setStart(animator.getPosX(), animator.y);
        }
    }



    public final void onHitFrame() {
        BattleUnit[] units;
        // Each unit returned by getTargets(8, attacker) gets onHit. The flag is then cleared, so
        // later effects hit only their own target.
        if (hitsAllTargets) {
            units = BattleScreen.battleField.getTargets(8, ((BattleUnit)target).attacker);
            for (int i = 0; i < units.length; i++) {
                BattleUnit unit = units[i];
                unit.onHit();
            }
            hitsAllTargets = false;
            return;
        }

        if (notifyTarget && target != null) {
            target.onHit();
        }
    }

    /**
     * The target is notified first, then action 2 starts. complete() is expected when action 2
     * finishes.
     */
    public final void onActionEnd() {
        if (notifyTarget && target != null) {
            target.onActionEnd();
        }
        animator.setAction((byte) 2);
    }

    public final void complete() {
        enabled = false;
        finished = true;
    }
}
