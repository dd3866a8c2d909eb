package unnamed;

/**
 * 技能与攻击的动画效果 (可飞向目标)
 */
public final class EffectAnimation implements Layer, Updatable{

    private ActionAnimator scene;
    private Lifecycle target; // 攻击目标
    private Mover recorder; // 攻击时角色向目标位移用
    public static boolean replaying;
    public boolean recording;
    public boolean autoUpdate = true;

    public byte mode;
    private boolean enabled = true;
    private boolean finished;

    public final void clearScene() {
        scene.resetAction();
    }

    public final void setScene(ActionAnimator scene) {
        this.scene = scene;
        scene.callback = this;
    }

    public final void setMode(int mode) {
        if (mode == -1) {
            scene.setAction((byte) 0);
            return;
        }
        scene.setAction((byte) 4);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        scene.visible = enabled;
    }

    public final boolean isDone() {
        return finished;
    }

    public final void setRecording(boolean recording) {
        this.recording = recording;
        if (recording) {
            recorder = new Mover();
        }
    }

    public final void setTarget(Lifecycle target) {
        if (recording) {
            recorder.setTarget(((BattleUnit) target).getCenterX(), ((BattleUnit) target).getCenterY());
            recorder.setSpeed(25);
            setMode(-1);
        }

        if (scene.actionType != 0) {
            if (target instanceof BattleUnit) {
				BattleUnit unit = (BattleUnit) target;
				BattleUnit unit2 = (BattleUnit) target;
				if (!unit.equals(unit2.attacker)) {
					if (target.getKind() == scene.actionType) {
						scene.resetAction();
					}
				}
				else if (target.getKind() != scene.actionType) {
					scene.resetAction();
				}
			}
            else if (target.getKind() == scene.actionType) {
                scene.resetAction();
            }
        }
        this.target = target;
    }

    public final void handleClick(int x, int y) {
        if (recording) {
            return;
        }

        scene.setPosition(x, y);
    }


    public final void draw(TranslatedCanvas gfx) {
        if (!enabled) {
            scene.visible = true;
            return;
        }

        if (target instanceof BattleUnit && target != null) {
            if (((BattleUnit)target).state == 3) {
                complete();
            }
        }

        if (recording) {
            scene.setPosition(recorder.getX(), recorder.getY());
            recorder.step();
            if (GameUtil.rectsOverlap(scene.getFrameIndex() - 4, scene.y - 4, 30, 8,((BattleUnit)target).getLeftEdge(), ((BattleUnit)target).getTop(),((BattleUnit)target).getWidth(), ((BattleUnit)target)
                    .getRangeDiff())) {
                scene.setAction((byte) 4);
                recording = false;
            }
        }
        scene.draw(gfx);
    }



    public final ActionAnimator getScene() {
        if (scene == null) {
            return null;
        }
        return scene;
    }

    public final Mover getRecorder() {
        if (recorder == null) {
            return null;
        }
        return recorder;
    }

    public final void recordPosition(int unitLeft, int unitTop) {
        if (recording) {
            scene.setPosition(unitLeft, unitTop);
            recorder.setStart(scene.getFrameIndex(), scene.y);
        }
    }



    public final void update() {
        BattleUnit[] units;
        if (replaying) {
            units = BattleScreen.battleMap.getTargets(8, ((BattleUnit)target).attacker);
            for (int i = 0; i < units.length; i++) {
                BattleUnit unit = units[i];
                unit.reset();
            }
            replaying = false;
            return;
        }

        if (autoUpdate && target != null) {
            target.reset();
        }
    }

    public final void tick() {
        if (autoUpdate && target != null) {
            target.tick();
        }
        scene.setAction((byte) 2);
    }

    public final void complete() {
        enabled = false;
        finished = true;
    }
}
