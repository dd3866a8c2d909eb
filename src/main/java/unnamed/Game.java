/*
 * Loads one map from a resource stream and then runs free movement on it each tick. The hero steps
 * one 16-pixel tile per key press, and triggers are checked when a step ends. NPCs can be talked
 * to, and a static monster-contact flag starts a battle. onShow() reads the tile image, blocking,
 * story entrances, trigger zones and monsters in that fixed order, then hands the view and the
 * unit list to the manager. Movement is asynchronous: step() sets walking, the unit calls call()
 * on arrival, and the next onTick() checks triggers. Several static fields are shared with other
 * screens to signal redraws, battles and whether the map has control.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 地图画面: 读地图 GameData.stage, 走主角, 对话, 触发区域, 明怪, 属性菜单
 * 地图文件的格式见 MapConfig
 */
public final class Game extends Widget implements Callback {
    public static final Vector activeUnits = new Vector(); // 这张地图上的角色
    public static boolean active = true; // 地图有控制权: 菜单面板(和教学画面)打开时为 false, 关上时为 true
    public static boolean refresh; // 存档框关上或打完仗回来, 地图要整个重画 (这里每帧都整个重画)
    public static boolean battle; // 明怪碰到了主角
    private static final String[] MENU = { "背包", "装备", "属性", "任务", "结界", "系统" };

    /**
     * 0 starts on the current GameData.stage, and 1 or 2 loads that save first.
     */
    private final int saveSlot;
    private MapView view;
    private Image tiles;
    private byte[] tileMap;
    private static final Vector monsters = new Vector(); // 明怪: 打完仗回到同一张地图时还是原来那些 (歇着的不马上再打)
    private static int monsterStage;
    private ItemListMenu menu;
    private boolean walking;
    private boolean arrived;

    public Game() {
        this(0);
    }

    // 读存档 saveSlot (1, 2) 后进入存档时的地图
    public Game(int saveSlot) {
        this.saveSlot = saveSlot;
    }

    // 在读取画面的线程里读地图
    public final void onShow() {
        active = true;
        if (this.saveSlot > 0) {
            this.manager.loadGame(this.saveSlot);
            GameData.stage = GameManager.player.stageId;
        }
        // Keeps player.stageId and GameData.stage equal whether or not a save was loaded.
        GameManager.player.stageId = (short) GameData.stage;
        try {
            DataInputStream in = GameUtil.toDataInput(GameUtil.loadResourceBytes(GameUtil.resourcePath((byte) 4, "" + GameData.stage, (byte) 2)));
            this.tiles = GameUtil.loadImage(GameUtil.resourcePath((byte) 2, in.readUTF(), (byte) 0));
            this.view = new MapView(in.readByte(), in.readByte());
            this.tileMap = new byte[this.view.cols * this.view.rows];
            in.readFully(this.tileMap);
            for (int i = 0; i < this.tileMap.length; i++) {
                // Negative tile bytes mark blocked cells. The low seven bits still pick the tile
                // image in drawTo().
                this.view.blocked[i / this.view.cols][i % this.view.cols] = this.tileMap[i] < 0;
            }
            for (int n = in.readByte(); n > 0; n--) {
                StoryEntrance entrance = new StoryEntrance();
                entrance.stageId = in.readByte();
                entrance.area.set(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                entrance.targetMap = in.readShort();
                entrance.entryX = in.readByte();
                entrance.entryY = in.readByte();
                // Entrance stage ids start at 1 and index lockedStages, where an entry of 0 means
                // unlocked.
                entrance.unlocked = MapView.lockedStages[entrance.stageId - 1] == 0;
                this.view.objects.addElement(entrance);
            }
            // 触发区域每局只放一次, 之后随存档走
            boolean first = GameData.getVariable("map" + GameData.stage) == null;
            if (first) {
                GameData.putVariable("map" + GameData.stage, new ScriptValue(true), true);
            }
            // Zones are read on every visit, even when they are not added, so the stream is
            // positioned at the monster records that follow.
            for (int n = in.readByte(); n > 0; n--) {
                TriggerZone zone = new TriggerZone();
                zone.zoneId = in.readShort();
                zone.bounds.set(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                zone.scriptId = in.readShort();
                zone.kind = in.readByte();
                zone.mapId = (short) GameData.stage;
                if (first) {
                    this.manager.addZone(zone);
                }
            }
            // Monsters are rebuilt only when this stage differs from the last one loaded.
            // Returning after a battle keeps the same Monster objects and their state, and the
            // newly read ones are dropped.
            boolean fresh = monsterStage != GameData.stage;
            if (fresh) {
                monsters.removeAllElements();
                monsterStage = GameData.stage;
            }
            for (int n = in.readByte(); n > 0; n--) {
                Monster monster = new Monster(in.readShort(), in.readShort());
                if (fresh) {
                    monsters.addElement(monster);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bounds are in pixels, at 16 per tile.
        GameManager.camera.setBounds(this.view.cols * 16, this.view.rows * 16);
        activeUnits.removeAllElements();
        this.manager.setView(this.view, activeUnits);
        // Flying is kept in a static flag across maps, so the mount sprite is loaded again here.
        if (MapView.flying) {
            GameManager.player.loadSprite(137);
            this.view.update(GameManager.player);
        }
        GameManager.camera.centerOn(GameManager.player);
    }

    public final void onHide() {
        for (int i = 0; i < activeUnits.size(); i++) {
            ((Unit) activeUnits.elementAt(i)).refresh();
        }
        activeUnits.removeAllElements();
        this.tiles = null;
    }

    public final void onTick() {
        // Monsters update before any early return, so they keep moving while the hero walks.
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).update();
        }
        // A battle takes priority over trigger checks and input in this tick.
        if (battle) {
            battle = false;
            this.startBattle();
            return;
        }
        // Triggers are checked one tick after call() rather than inside the callback.
        if (this.arrived) {
            this.arrived = false;
            this.checkTriggers();
            return;
        }
        if (this.walking) {
            return;
        }
        Unit hero = GameManager.player;
        if (Input.isPressed(0x2000)) {
            // 属性菜单: 选中后菜单藏起来, 面板关上时再显示
            this.menu = new ItemListMenu(this, MENU, 93, 90, (byte) 7) {
                public final void onTick() {
                    // Confirm is caught before super.onTick(), so the base menu's own handling of
                    // that key does not run.
                    if (Input.isPressed(20480)) {
                        this.visible = false;
                        this.listener.onSignal(this.mode, this.selectedIndex);
                        return;
                    }
                    super.onTick();
                }
            };
            this.menu.open(this);
        } else if (Input.isPressed(0x10)) {
            // 7键 剧情提示
            if (GameData.hintId > 0) {
                new TipPanel(GameData.getHint(GameData.hintId)).open(this);
            }
        } else if (Input.isPressed(0x20)) {
            // 9键 飞行坐骑
            if (GameData.hasConfig("openfly")) {
                // Leaving flight restores the hero's normal action sprite.
                MapView.flying = !MapView.flying;
                if (MapView.flying) {
                    hero.loadSprite(137);
                } else {
                    hero.refreshAction();
                }
                this.view.update(hero);
            }
        } else if (Input.isPressed(0x4000)) {
            // Finds the tile in front of the hero, using the facing stored in state.
            Unit unit = this.unitAt(this.frontX(hero, hero.state), this.frontY(hero, hero.state));
            if (unit instanceof Npc) {
                // XOR 1 swaps down (0) with up (1) and left (2) with right (3), so the NPC turns
                // to face the hero.
                unit.setState((byte) (hero.state ^ 1));
                new TalkMenu((Npc) unit).open(this);
            }
        } else if (Input.isRepeat(0x100)) {
            this.step((byte) 1);
        } else if (Input.isRepeat(0x200)) {
            this.step((byte) 0);
        } else if (Input.isRepeat(0x400)) {
            this.step((byte) 2);
        } else if (Input.isRepeat(0x800)) {
            this.step((byte) 3);
        }
    }

    // 属性菜单的选择
    public final void onSignal(byte type, int index) {
        Dialog panel = null;
        // The index follows the order of MENU.
        switch (index) {
            case 0:
                panel = new InventoryScreen(null, this.menu, false);
                break;
            case 1:
                panel = new ItemEquipScreen(this.menu);
                break;
            case 2:
                panel = new PartyPanel(this.menu);
                break;
            case 3:
                panel = new QuestLog(this.menu);
                break;
            case 4:
                panel = new BarrierScreen(this.menu);
                break;
            case 5:
                panel = new OptionsScreen(this.menu);
                break;
        }
        panel.open(this.menu);
    }

    // 主角朝 dir 走一格 (0 下, 1 上, 2 左, 3 右)
    private final void step(byte dir) {
        Unit hero = GameManager.player;
        hero.setState(dir);
        int x = this.frontX(hero, dir);
        int y = this.frontY(hero, dir);
        // A step off the map edge only turns the hero.
        if (x < 0 || y < 0 || x >= this.view.cols || y >= this.view.rows) {
            return;
        }
        // Flying ignores blocked tiles but is still stopped by other units.
        if (!MapView.flying && this.view.blocked[y][x] || this.unitAt(x, y) != null) {
            return;
        }
        this.walking = true;
        // The target is one tile along the axis: directions 0 and 1 change y by +16 or -16, and
        // directions 2 and 3 change x by -16 or +16. For example, a hero at y 64 stepping up
        // targets y 48.
        hero.moveToward(dir, dir < 2 ? hero.getY() + (dir == 0 ? 16 : -16) : hero.getX() + (dir == 3 ? 16 : -16), true, this);
    }

    // 走完一格
    public final void call() {
        this.walking = false;
        this.arrived = true;
    }

    private final void checkTriggers() {
        Unit hero = GameManager.player;
        for (int i = 0; i < this.view.objects.size(); i++) {
            Triggerable t = (Triggerable) this.view.objects.elementAt(i);
            // Tests the hero's position as a 1x1 rectangle, and only the first object hit is
            // triggered.
            if (GameUtil.rectHit(t.getBounds(), hero.getX(), hero.getY(), 1, 1)) {
                t.trigger();
                return;
            }
        }
    }

    private final int frontX(Unit unit, int dir) {
        // Converts pixels to tiles. For example, x 40 is tile 2, so facing left gives tile 1.
        return unit.getX() / 16 + (dir == 2 ? -1 : (dir == 3 ? 1 : 0));
    }

    private final int frontY(Unit unit, int dir) {
        return unit.getY() / 16 + (dir == 1 ? -1 : (dir == 0 ? 1 : 0));
    }

    // 站在格子 (x, y) 上的角色
    private final Unit unitAt(int x, int y) {
        for (int i = 0; i < activeUnits.size(); i++) {
            Unit unit = (Unit) activeUnits.elementAt(i);
            // The hero and hidden units never block a tile.
            if (unit != GameManager.player && unit.visible && unit.getX() / 16 == x && unit.getY() / 16 == y) {
                return unit;
            }
        }
        return null;
    }

    // 明怪的战斗: 这张地图的怪物
    private final void startBattle() {
        // The map's monster list holds two shorts per unit, and each pair is passed to
        // BattleScreen.
        int i = GameManager.mapConfig.indexOf(GameData.stage);
        short[] list = GameManager.mapConfig.monsters[i];
        for (int j = 0; j < list.length; j += 2) {
            BattleScreen.addExtraUnit(list[j], list[j + 1]);
        }
        BattleScreen.setBgIndex(GameManager.mapConfig.fightBg[i]);
        this.manager.pushScreenOpt(new BattleScreen(), true);
    }

    public final void drawTo(TranslatedCanvas g) {
        // 菜单面板打开时不画地图
        if (!active) {
            return;
        }
        MapCamera camera = GameManager.camera;
        int cx = camera.getX();
        int cy = camera.getY();
        g.translate(cx, cy);
        // Only tiles touching the camera are drawn. For example, camera x 40 and width 176 give
        // columns 2 to 13, clipped to cols.
        int c0 = cx < 0 ? 0 : cx / 16;
        int r0 = cy < 0 ? 0 : cy / 16;
        int c1 = Math.min(this.view.cols, (cx + camera.getWidth()) / 16 + 1);
        int r1 = Math.min(this.view.rows, (cy + camera.getHeight()) / 16 + 1);
        for (int r = r0; r < r1; r++) {
            for (int c = c0; c < c1; c++) {
                g.drawImageRegion(this.tiles, (this.tileMap[r * this.view.cols + c] & 0x7F) * 16, 0, 16, 16, 0, c * 16, r * 16, 20);
            }
        }
        // 按层, 再按脚下的 y 排序后画
        Vector units = this.view.units;
        // A stable insertion sort in place, by depth and then by foot y, so units lower on screen
        // draw later, on top.
        for (int i = 1; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            int j = i - 1;
            while (j >= 0 && (((Unit) units.elementAt(j)).getDepth() > unit.getDepth()
                    || ((Unit) units.elementAt(j)).getDepth() == unit.getDepth() && ((Unit) units.elementAt(j)).getY() > unit.getY())) {
                units.setElementAt(units.elementAt(j), j + 1);
                j--;
            }
            units.setElementAt(unit, j + 1);
        }
        // Units pause while a script is loaded.
        this.view.paused = this.manager.script.loaded;
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            unit.updateVisibility(camera);
            unit.draw(g);
        }
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).render(g);
        }
        g.translate(-cx, -cy);
    }
}
