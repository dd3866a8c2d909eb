/*
 * Holds what one map shows: the units standing on it, the trigger zones in objects, and a rows x
 * cols grid of blocked 16x16 cells. Two static fields, flying and lockedStages, keep state that
 * the field comments mark as saved.
 */
package unnamed;

import java.util.Vector;

/**
 * 地图的显示列表: 地图上的角色, 触发区域和碰撞格
 */
public final class MapView {
    public static boolean flying; // 骑着飞行坐骑 (存档)
    public static final byte[] lockedStages = new byte[100]; // 剧情入口 stageId-1: 1 为尚未开通 (存档)

    public final Vector units = new Vector(); // Unit
    public final Vector objects = new Vector(); // Triggerable
    public boolean paused; // 剧情进行中, 不画头顶图标
    public final boolean[][] blocked; // [行][列], 16x16 一格
    public final int cols;
    public final int rows;

    public MapView(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
        this.blocked = new boolean[rows][cols];
    }

    public final void addUnitView(Unit unit) {
        // A unit is added only if not already present, so repeated adds still draw it once.
        if (!this.units.contains(unit)) {
            this.units.addElement(unit);
        }
    }

    public final void removeUnitView(Unit unit) {
        this.units.removeElement(unit);
    }

    public final void addEffectView(TriggerZone zone) {
        // Zones are added without a duplicate check; removeElement drops only the first match.
        this.objects.addElement(zone);
    }

    public final void removeEffectView(TriggerZone zone) {
        this.objects.removeElement(zone);
    }

    // 换了精灵后重新摆出朝向
    public final void update(Unit unit) {
        // The unit's current state is set again, so its facing is applied to the new sprite.
        unit.setStateFlag(unit.state, true);
    }
}
