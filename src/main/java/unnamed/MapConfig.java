package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 地图表 /res/nopage/mapconfig.bin:
 * <pre>
 * short n
 *   n x (short 地图id, byte 战斗背景 fight&lt;n&gt;, byte m, m x (short 明怪的怪物id, byte 等级))
 * </pre>
 * 地图 /res/map/data/&lt;id&gt;.bin:
 * <pre>
 * UTF  图块图片名 (/res/map/resource/&lt;名&gt;.png, 16x16 的图块横排)
 * byte cols, byte rows
 *   cols*rows x byte 图块号, 按行; 负数为不能走的格 (图块号 = b &amp; 0x7F)
 * byte n 入口 (StoryEntrance)
 *   n x (byte stageId, short x, short y, short w, short h, short 目标地图, byte 格x, byte 格y)
 * byte n 触发区域 (TriggerZone, 每局第一次进地图时放进去)
 *   n x (short id, short x, short y, short w, short h, short 剧情脚本id, byte kind 1 一次/2 每次)
 * byte n 明怪
 *   n x (short x, short y)
 * </pre>
 */
public final class MapConfig {
    private short[] ids;
    public byte[] fightBg;
    public short[][] monsters; // 每张图: 怪物id, 等级, 怪物id, 等级...

    /**
     * On IOException the partly filled config is returned. If the first count fails, ids stays
     * null and indexOf throws.
     */
    public static final MapConfig fromResource(String path) {
        MapConfig config = new MapConfig();
        try {
            DataInputStream in = GameUtil.toDataInput(GameUtil.readResource(path, false));
            int n = in.readShort();
            config.ids = new short[n];
            config.fightBg = new byte[n];
            config.monsters = new short[n][];
            for (int i = 0; i < n; i++) {
                config.ids[i] = in.readShort();
                config.fightBg[i] = in.readByte();
                // m monsters take 2m shorts as id/level pairs; m = 2 gives [id, lv, id, lv]. The
                // level byte is widened to short.
                config.monsters[i] = new short[in.readByte() * 2];
                for (int j = 0; j < config.monsters[i].length; j += 2) {
                    config.monsters[i][j] = in.readShort();
                    config.monsters[i][j + 1] = in.readByte();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * This is a linear search. A result of -1 must be checked before indexing fightBg or monsters.
     */
    public final int indexOf(int id) {
        for (int i = 0; i < this.ids.length; i++) {
            if (this.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
