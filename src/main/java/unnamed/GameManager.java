/*
 * Holds the game's shared state: definition tables loaded once from packed resources, the unit
 * list, the reserve units and the trigger zones, plus a stack of screen widgets that are ticked
 * and painted each frame. loadResources fills the tables and the unit list. resetState clears
 * per-game state, and then initGame or loadGame picks the player from that list. saveGame and
 * loadGame write and read one record field by field in one fixed order, so a change to either must
 * be mirrored in the other. Screens are either stacked as overlays or swapped into the base slot
 * by switchScreen, which prepares the new screen on a worker thread while paintScreen draws the
 * loading view.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameManager {
   public static boolean tutorialDone = false;
   /**
    * Index 0 is the base screen that switchScreen replaces. Overlays pushed by pushScreenOpt sit
    * above it, and the array grows by one slot when it is full.
    */
   private Widget[] screenStack;
   /**
    * Starts at 1 because slot 0 is reserved for the base screen even while it is null;
    * updateScreen and paintScreen skip null entries.
    */
   private int stackSize = 1;
   public static Unit player;
   public static Inventory itemManager;
   public static Party party;
   public static HeroConfig heroConfig;
   public static SpriteBank modeConfig;
   public static MapConfig mapConfig;
   public static ItemTableLoader shopConfig;
   public static QuestManager missionManager;
   public MapView view;
   public final ItemList units = new ItemList();
   public final ItemList reserveUnits = new ItemList();
   /**
    * Trigger zones for every map. Only zones whose mapId equals GameData.stage get an effect view
    * in the current MapView.
    */
   private static final ItemList zones = new ItemList(5, 1);
   public GameScript script;
   public static final MapCamera camera = new MapCamera();
   /**
    * True while switchScreen's worker prepares a screen. During that time updateScreen does
    * nothing and paintScreen draws the loading progress instead of the stack.
    */
   private boolean isLoading;
   public Widget currentScreen;
   public static final ItemList battleLoot = new ItemList();
   public static int battleExp;
   public static int battleGold;
   public static final int[] scratch = new int[1];
   public static final ItemList dropItems = new ItemList();
   /**
    * Set during a screen tick to make updateScreen tick the same stack index once more.
    */
   public boolean skipFrame;
   /**
    * Four slots created in the static block. saveGame and loadGame store each one as a presence
    * flag followed by its item data.
    */
   public static final Slot[] equipSlots;

   public static final ItemList specialItems = new ItemList();
   public static int progress;
   /**
    * Four counters, each saved and loaded as a short, so values outside the short range do not
    * round-trip.
    */
   public static final int[] questPoints;
   public static boolean resourcesLoaded = false;
   public static byte difficulty = 0;
   public static boolean scriptRunning = false;
   /**
    * Six switches persisted by saveOrigins and loadOrigins in array order. These defaults apply
    * until an originsConfig record is read.
    */
   public static boolean[] flags = new boolean[] { true, false, false, true, true, false };
   private static final String[] tips = new String[] {
      "关闭音乐有助于提升游戏速度", "7键剧情提示", "9键飞行坐骑",
      "及时更换装备可让游戏更轻松", "为装备镶嵌魔石可大幅提升装备属性",
      "多做任务提高任务完成度便于收集神装", "30级后可以转职", "转职神殿位于拉布斯商业区",
      "合理的使用结界可所向披靡", "多探索地图往往有意想不到的收获", "战斗中可以购买药品",
      "有害状态必须立即解除", "套装可以附加额外属性", "转职后等级将会重置为30级，请尽早转职"
   };
   /**
    * Chosen by pickTip on every screen push and read by paintTip.
    */
   private static int tipIndex;
   private static Skill[] skillDefs;
   private static Buff[] buffDefs;
   /**
    * Stays empty unless loadOriginDefs reads definitions; saveOrigins then writes a count of 0.
    */
   private static SaveRecord[] originDefs = new SaveRecord[0];

   public GameManager() {
      this.screenStack = new Widget[5];
   }

   /**
    * resetState already resets the script. Passing true sends the menu through switchScreen, so it
    * replaces the base screen instead of stacking above the old one.
    */
   public final void restart() {
      this.resetState();
      if (this.script.loaded) {
         this.script.reset();
      }

      this.pushScreenOpt(new MainMenuScreen(), true);
   }

   /**
    * Resolves script variable names case-insensitively, so "PX" and "px" both give the player's x.
    * Unknown names return null, and "px"/"py" need a player to be set.
    */
   public static final Object lookup(String name) {
      String key;
      if ("map".equals(key = name.toLowerCase())) {
         return new ScriptValue(GameData.stage);
      } else if ("select".equals(key)) {
         return new ScriptValue(GameData.selectedItem);
      } else if ("px".equals(key)) {
         return new ScriptValue(player.getX());
      } else if ("py".equals(key)) {
         return new ScriptValue(player.getY());
      } else if ("lead".equals(key)) {
         return new ScriptValue(GameData.leadId);
      } else if ("gold".equals(key)) {
         return new ScriptValue(GameData.gold);
      } else if ("openjuqing".equals(key)) {
         return new ScriptValue(GameData.hasConfig("openJuqing"));
      } else if ("openduck".equals(key)) {
         return new ScriptValue(GameData.hasConfig("openDuck"));
      } else {
         return "gtype".equals(key) ? new ScriptValue(GameData.getConfigInt("gtype")) : null;
      }
   }

   /**
    * Clears all per-game state but keeps the loaded definitions and the unit objects themselves.
    * Afterwards player is null, so initGame or loadGame must run before anything reads it.
    */
   public final void resetState() {
      this.script.reset();
      difficulty = 0;
      party.clearAll();
      itemManager.clear();
      zones.clear();
      reserveUnits.clear();
      battleLoot.clear();
      dropItems.clear();
      missionManager.reset();
      progress = 0;
      GameData.reset();

      for(int i = 0; i < equipSlots.length; ++i) {
         equipSlots[i].item = null;
      }

      specialItems.clear();
      Barrier.registry.clear();
      BarrierScreen.unlocked = false;

      // The registry was just cleared, so barriers 0 to 5 are registered again and a fresh game
      // always starts with these six.
      for(int i = 0; i < 6; ++i) {
         Barrier.ensureRegistered((byte)i);
      }

      // Units are reset in place rather than reloaded, which keeps the list order that saveGame
      // and loadGame depend on.
      for(int i = 0; i < units.size; ++i) {
         ((Unit) units.get(i)).resetState();
      }

      player = null;

      for(int i = 0; i < questPoints.length; ++i) {
         questPoints[i] = 0;
      }

      if (MapView.flying) {
         MapView.flying = false;
      }

      GameData.putConfig("openfly", "false");
      Runtime.getRuntime().gc();
   }

   /**
    * Needs loadResources and resetState to have run first. GameData.leadId must name an existing
    * unit slot, because the result of findUnit is used directly. The opening script then runs with
    * no parent screen.
    */
   public final void initGame() {
      player = this.findUnit(GameData.leadId);
      player.refreshAction();
      party.addMember(player);
      GameData.stage = GameData.getConfigInt("map");
      GameData.gold = GameData.getConfigInt("gold");
      this.showDialogFor((Widget)null, GameData.getConfigInt("fristFlash"), "juqing");
   }

   /**
    * Writes each name as a modified-UTF string into record "rmsName" slot 1. loadNames reads back
    * exactly two entries, so callers pass two names.
    */
   public final void saveNames(String[] names) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for(int i = 0; i < names.length; ++i) {
            out.writeUTF(names[i]);
         }

         GameUtil.saveRecord(bytes.toByteArray(), "rmsName", 1);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * When no record exists, both entries get the fixed placeholder text. If reading fails partway,
    * the remaining entries stay null.
    */
   public final String[] loadNames() {
      String[] names = new String[2];
      DataInputStream in;
      if ((in = GameUtil.loadRecord("rmsName", 1)) == null) {
         for(int i = 0; i < names.length; ++i) {
            names[i] = "无存档";
         }
      } else {
         try {
            for(int i = 0; i < names.length; ++i) {
               names[i] = in.readUTF();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return names;
   }

   /**
    * Record layout: six flag booleans, a one-byte record count, each record, then the openJuqing
    * and openDuck booleans, the exptime byte and the openfly boolean. loadOrigins reads these in
    * the same order.
    */
   public final void saveOrigins() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         int i;
         for(i = 0; i < flags.length; ++i) {
            out.writeBoolean(flags[i]);
         }

         // The count is one byte and loadOrigins reads it back signed, so it holds up to 127
         // records.
         out.writeByte(originDefs.length);

         for(i = 0; i < originDefs.length; ++i) {
            originDefs[i].save(out);
         }

         out.writeBoolean(GameData.hasConfig("openJuqing"));
         out.writeBoolean(GameData.hasConfig("openDuck"));
         // Only the low 8 bits of exptime are kept. For example, 300 is stored as 44.
         out.writeByte(GameData.getConfigInt("exptime"));
         out.writeBoolean(GameData.hasConfig("openfly"));
         GameUtil.saveRecord(bytes.toByteArray(), "originsConfig", 1);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Keeps the default flags and config when no record exists. Each saved record begins with a
    * type byte, and findOrigin uses it to pick the definition that reads the rest. For that reason
    * originDefs must be loaded first, as loadResources does.
    */
   public final void loadOrigins() {
      DataInputStream in;
      if ((in = GameUtil.loadRecord("originsConfig", 1)) != null) {
         try {
            int i;
            for(i = 0; i < flags.length; ++i) {
               flags[i] = in.readBoolean();
            }

            byte count;
            if ((count = in.readByte()) > 0) {
               for(i = 0; i < count; ++i) {
                  SaveRecord origin;
                  (origin = findOrigin(in.readByte(), 0)).load(in);
               }
            }

            // Config values are stored as the strings "true"/"false", or as a decimal number for
            // exptime.
            GameData.putConfig("openJuqing", String.valueOf(in.readBoolean()));
            GameData.putConfig("openDuck", String.valueOf(in.readBoolean()));
            GameData.putConfig("exptime", String.valueOf(in.readByte()));
            GameData.putConfig("openfly", String.valueOf(in.readBoolean()));
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Resets first, so everything is restored into a cleared state. Every read below must match the
    * write order in saveGame exactly, or all later fields shift.
    */
   public final void loadGame(int slot) {
      try {
         int i;
         DataInputStream in = GameUtil.loadRecord("Origins", slot);
         this.resetState();

         // Reads one entry per unit in list order, which relies on the unit list being built from
         // the same resource as when the game was saved.
         for(i = 0; i < this.units.size; ++i) {
            ((Unit) this.units.get(i)).load(in);
         }

         difficulty = in.readByte();
         party.load(in);
         // Slots of 50 and above resolve from the main list, lower slots from the reserve list,
         // and reserveUnits was just cleared.
         player = this.findUnit(in.readShort());
         player.refreshAction();
         player.refreshState();
         GameData.load(in);
         itemManager.restore(in);
         int dropCount = in.readShort();

         for(i = 0; i < dropCount; ++i) {
            dropItems.add(ItemInfo.read(in));
         }

         missionManager.restore(in);
         // Only active zones were saved, so after this clear the zone list holds exactly the saved
         // ones.
         zones.clear();
         int effectCount = in.readShort();

         TriggerZone zone;
         for(i = 0; i < effectCount; ++i) {
            (zone = new TriggerZone()).load(in);
            zones.add(zone);
         }

         // Four equip slots. A false flag leaves the slot empty, as resetState set it; true is
         // followed by the item, its equipped flag, price and extraValue.
         for(i = 0; i < 4; ++i) {
            ItemInfo gem;
            if (in.readBoolean()) {
               (gem = ItemInfo.read(in)).equipped = in.readBoolean();
               gem.price = in.readShort();
               gem.extraValue = in.readShort();
               equipSlots[i].item = gem;
            }
         }

         for(i = 0; i < questPoints.length; ++i) {
            questPoints[i] = in.readShort();
         }

         progress = in.readShort();
         byte specialCount;
         // saveGame writes 0 here when it skipped special items, so nothing is added in that case.
         if ((specialCount = in.readByte()) > 0) {
            for(i = 0; i < specialCount; ++i) {
               ItemInfo special;
               (special = ItemInfo.read(in)).label = in.readUTF();
               special.extraValue = in.readShort();
               specialItems.add(special);
            }
         }

         MapView.flying = in.readBoolean();
         // Fills the existing lockedStages array, so the record must hold exactly that many bytes
         // at this point.
         in.readFully(MapView.lockedStages);
         // Reloads the player's sprite with id 137 when flying was saved on.
         if (MapView.flying) {
            player.loadSprite(137);
         }

         BarrierScreen.unlocked = in.readBoolean();
         // Stored as a boolean and turned back into the "true"/"false" config string.
         GameData.putConfig("openfly", in.readBoolean() ? "true" : "false");
         Barrier.loadAll(in);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the whole record in memory, then hands it to GameUtil.saveRecord as "Origins" at the
    * given slot. An IOException while building skips the save call.
    */
   public final void saveGame(int slot) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         int i;
         for(i = 0; i < this.units.size; ++i) {
            ((Unit) this.units.get(i)).save(out);
         }

         out.writeByte(difficulty);
         party.save(out);
         // Stored as a short; loadGame resolves it with findUnit.
         out.writeShort(player.slot);
         GameData.save(out);
         itemManager.save(out);
         out.writeShort(dropItems.size);

         int activeCount;
         // activeCount only serves as the loop index here and is set back to 0 before the zone
         // count below.
         for(activeCount = 0; activeCount < dropItems.size; ++activeCount) {
            ItemInfo drop;
            ItemInfo.write(drop = (ItemInfo)dropItems.get(activeCount), out);
         }

         missionManager.save(out);

         // Active zones are counted first because the count is written before them, and inactive
         // zones are left out. For example, 3 zones with 2 active write 2 followed by those two
         // zones.
         for(i = activeCount = 0; i < zones.size; ++i) {
            if (((TriggerZone)zones.get(i)).active) {
               ++activeCount;
            }
         }

         out.writeShort(activeCount);

         for(i = 0; i < zones.size; ++i) {
            TriggerZone zone;
            if ((zone = (TriggerZone)zones.get(i)).active) {
               zone.save(out);
            }
         }

         // Each of the four slots writes true plus its item data, or a single false when empty.
         for(i = 0; i < 4; ++i) {
            ItemInfo gem;
            if ((gem = equipSlots[i].item) != null) {
               out.writeBoolean(true);
               ItemInfo.write(gem, out);
               out.writeBoolean(gem.equipped);
               out.writeShort(gem.price);
               out.writeShort(gem.extraValue);
            } else {
               out.writeBoolean(false);
            }
         }

         for(i = 0; i < questPoints.length; ++i) {
            out.writeShort(questPoints[i]);
         }

         out.writeShort(progress);
         // Special items are saved only when there are some and progress has reached
         // GameData.expThreshold. For example, progress 10 with a threshold of 20 writes a count
         // of 0 even if items exist.
         if (specialItems.size > 0 && progress >= GameData.expThreshold) {
            out.writeByte(specialItems.size);

            for(i = 0; i < specialItems.size; ++i) {
               ItemInfo special;
               ItemInfo.write(special = (ItemInfo)specialItems.get(i), out);
               out.writeUTF(special.label);
               out.writeShort(special.extraValue);
            }
         } else {
            out.writeByte(0);
         }

         out.writeBoolean(MapView.flying);
         // Writes every byte of lockedStages, which loadGame reads back with readFully.
         out.write(MapView.lockedStages);
         out.writeBoolean(BarrierScreen.unlocked);
         out.writeBoolean(GameData.hasConfig("openfly"));
         Barrier.saveAll(out);
         GameUtil.saveRecord(bytes.toByteArray(), "Origins", slot);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs only once, guarded by resourcesLoaded, which is set right after the pack is unpacked.
    * Loading progress steps through 30, 50, 60, 80 and 90. Every path comes from resourcePathFor
    * with the same arguments except the name.
    */
   public final void loadResources() {
      if (!resourcesLoaded) {
         GameUtil.loadPackedResources("/res/resdata.bin");
         resourcesLoaded = true;
         GameData.setLoadProgress(30);
         this.script = new GameScript();
         String path;
         // The origin definitions must exist before loadOrigins matches saved records against them
         // by type.
         loadOriginDefs(path = GameUtil.resourcePathFor((byte) 6, "sms", (byte) 2, false));
         this.loadOrigins();
         itemManager = Inventory.load(path = GameUtil.resourcePathFor((byte) 6, "item", (byte) 2, false));
         ResourceTable.loadTable(path = GameUtil.resourcePathFor((byte) 6, "attrib", (byte) 2, false));
         GameData.loadHints(path = GameUtil.resourcePathFor((byte) 6, "tipLib", (byte) 2, false));
         GameData.setLoadProgress(50);
         modeConfig = SpriteBank.fromResource(path = GameUtil.resourcePathFor((byte) 6, "mode", (byte) 2, false));
         loadSkills(path = GameUtil.resourcePathFor((byte) 6, "trick", (byte) 2, false));
         GameData.setLoadProgress(60);
         heroConfig = HeroConfig.fromResource(path = GameUtil.resourcePathFor((byte) 6, "hero", (byte) 2, false));
         GameData.loadStringTable(path = GameUtil.resourcePathFor((byte) 6, "namelib", (byte) 2, false));
         GameData.setLoadProgress(80);
         mapConfig = MapConfig.fromResource(path = GameUtil.resourcePathFor((byte) 6, "mapconfig", (byte) 2, false));
         GameData.setLoadProgress(90);
         shopConfig = ItemTableLoader.fromFile(path = GameUtil.resourcePathFor((byte) 6, "shoplist", (byte) 2, false));
         loadBuffs(path = GameUtil.resourcePathFor((byte) 6, "buff", (byte) 2, false));
         // Appends to the unit list. Because this runs once, the list holds each unit a single
         // time, and save records depend on that order.
         loadUnits(path = GameUtil.resourcePathFor((byte) 6, "npc", (byte) 2, false), units);
         missionManager = QuestManager.load(path = GameUtil.resourcePathFor((byte) 6, "mission", (byte) 2, false));
         // Created last; resetState and initGame use party, so loadResources must run before them.
         party = new Party();
      }
   }

   /**
    * The zone is always stored. An effect view is added only when the zone is on the current map
    * and a view exists; otherwise refreshZones adds it when setView runs later.
    */
   public final void addZone(TriggerZone zone) {
      if (zone != null) {
         zones.add(zone);
         if (GameData.stage == zone.mapId && this.view != null) {
            this.view.addEffectView(zone);
         }

      }
   }

   public final void removeZone(TriggerZone zone) {
      if (zone != null) {
         zones.remove(zone);
         if (GameData.stage == zone.mapId && this.view != null) {
            this.view.removeEffectView(zone);
         }

      }
   }

   /**
    * Ids of 0 or less are ignored. Only the first matching zone is removed, and the break also
    * stops the loop because removeZone shortens the list.
    */
   public final void removeZoneById(int id) {
      if (id > 0) {
         for(int i = 0; i < zones.size; ++i) {
            TriggerZone zone;
            if ((zone = (TriggerZone)zones.get(i)).zoneId == id) {
               this.removeZone(zone);
               break;
            }
         }

      }
   }

   /**
    * Shows a unit only when a view exists, the unit is on the current stage and visible, and it is
    * not yet in Game.activeUnits, so no unit gets two views.
    */
   public final void activateUnit(Unit unit) {
      if (this.view != null && unit.stageId == GameData.stage && unit.visible) {
         if (Game.activeUnits.contains(unit)) {
            return;
         }

         unit.refreshAction();
         this.view.addUnitView(unit);
         Game.activeUnits.addElement(unit);
      }

   }

   /**
    * The view is assigned first because collectUnits and refreshZones both add views to it.
    */
   public final void setView(MapView view, Vector list) {
      this.view = view;
      collectUnits(list, false);
      this.refreshZones();
   }

   private final void refreshZones() {
      for(int i = 0; i < zones.size; ++i) {
         TriggerZone zone;
         if ((zone = (TriggerZone)zones.get(i)).mapId == GameData.stage) {
            this.view.addEffectView(zone);
         }
      }

   }

   /**
    * With visibleOnly true, this only gathers visible units on the current stage. With false, it
    * gathers every unit on the stage, visible or not, refreshes its action and adds its view,
    * which requires a view to be set.
    */
   public final void collectUnits(Vector list, boolean visibleOnly) {
      for(int i = 0; i < units.size; ++i) {
         Unit unit;
         if ((unit = (Unit)units.get(i)).stageId == GameData.stage) {
            if (visibleOnly && unit.visible) {
               list.addElement(unit);
            } else if (!visibleOnly) {
               unit.refreshAction();
               list.addElement(unit);
               this.view.addUnitView(unit);
            }
         }
      }

   }

   /**
    * Returns null when no unit has the slot. For example, slot 52 is looked up only in units and
    * slot 3 only in reserveUnits.
    */
   public final Unit findUnit(int slot) {
      int i;
      // slots of 50 and above are kept in the main unit list
      if (slot >= 50) {
         for(i = 0; i < units.size; ++i) {
            Unit unit;
            if ((unit = (Unit)units.get(i)).slot == slot) {
               return unit;
            }
         }
      } else {
         for(i = 0; i < reserveUnits.size; ++i) {
            Unit unit;
            if ((unit = (Unit)reserveUnits.get(i)).slot == slot) {
               return unit;
            }
         }
      }

      return null;
   }

   /**
    * A unit already in the reserve list is ignored, so no duplicate view is added.
    */
   public final void addReserve(Unit unit) {
      if (!reserveUnits.contains(unit)) {
         reserveUnits.add(unit);
         if (this.view != null) {
            this.view.addUnitView(unit);
         }

      }
   }

   /**
    * Removes the view of every reserve unit before clearing the list, so a view must be set
    * whenever reserves exist.
    */
   public final void flushReserve() {
      for(int i = 0; i < reserveUnits.size; ++i) {
         this.view.removeUnitView((Unit)reserveUnits.get(i));
      }

      reserveUnits.clear();
   }

   public final void showTitle() {
      this.pushScreenOpt(new MainMenuScreen(), false);
      this.isLoading = false;
   }

   public final void pushScreen(Widget screen) {
      this.pushScreenOpt(screen, false);
   }

   /**
    * Every push picks a new tip, clears pending input and resets the screen to disabled and not
    * closed. Without loading, the screen is appended to the stack; the array grows by one when
    * full, so length 5 with stackSize 5 becomes 6. With loading, switchScreen installs it as the
    * base screen.
    */
   public final void pushScreenOpt(Widget screen, boolean loading) {
      this.isLoading = loading;
      pickTip();
      Input.clearInput();
      screen.setEnabled(false);
      screen.closed = false;
      if (!this.isLoading) {
         if (this.screenStack.length <= this.stackSize) {
            Widget[] grown = new Widget[this.stackSize + 1];
            System.arraycopy(this.screenStack, 0, grown, 0, this.stackSize);
            this.screenStack = grown;
         }

         screen.show();
         this.screenStack[this.stackSize] = screen;
         ++this.stackSize;
      } else {
         this.switchScreen(screen, (Widget)null);
      }

   }

   public final void showDialog(int id) {
      this.showDialogText(id, "juqing");
   }

   public final void showDialogText(int id, String group) {
      this.showDialogFor(this.currentScreen, id, group);
   }

   /**
    * The given screen becomes the script's parent; initGame passes null.
    */
   public final void showDialogFor(Widget screen, int id, String group) {
      this.script.runScript(screen, id, group);
   }

   /**
    * With only the base slot in use this returns index 0, which is null until switchScreen fills
    * it.
    */
   public final Widget topScreen() {
      return this.screenStack[this.stackSize - 1];
   }

   /**
    * Finds the first entry equal to the screen, hides it, shifts later entries down in order and
    * clears the freed tail slot. For example, popping B from [A,B,C] leaves [A,C,null] with size
    * 2. A screen not on the stack is ignored.
    */
   public final void popScreen(Widget screen) {
      int index = -1;

      int i;
      for(i = 0; i < this.stackSize; ++i) {
         Widget entry;
         if ((entry = this.screenStack[i]) != null && entry.equals(screen)) {
            index = i;
            break;
         }
      }

      if (index != -1) {
         this.screenStack[index].hide();

         for(i = index + 1; i < this.stackSize; ++i) {
            this.screenStack[i - 1] = this.screenStack[i];
         }

         --this.stackSize;
         this.screenStack[this.stackSize] = null;
         System.gc();

      }
   }

   public static final void showMessage(Widget parent, String text) {
      new DialogBox(text).open(parent);
   }

   public static final void showHint(Widget parent, String text, int speakerId, int nameId, int portrait, boolean fromHero) {
      SpeechLine line = buildHint(speakerId, nameId, portrait, text, fromHero);
      new SpeechBox(new SpeechLine[] { line }).open(parent);
   }

   public static final void showHintDefault(Widget parent, String text, int speakerId, int nameId, int portrait) {
      showHint(parent, text, speakerId, nameId, portrait, false);
   }

   /**
    * A speakerId of 0 or less leaves the speaker unset. Hero speakers are looked up by 1-based
    * index and other speakers by unit slot. Portrait is stored minus one, so 0 becomes -1. The
    * text gets a color markup prefix and the speaker name followed by a colon.
    */
   private static final SpeechLine buildHint(int speakerId, int nameId, int portrait, String text, boolean fromHero) {
      SpeechLine line = new SpeechLine();
      if (speakerId > 0) {
         if (fromHero) {
            line.speaker = heroConfig.getUnit(speakerId - 1);
         } else {
            line.speaker = Input.gameManager.findUnit(speakerId);
         }
      }

      line.portrait = (short)(portrait - 1);
      String name = GameData.getString(nameId);
      line.text = new RichText("<c0fffff" + name + ":>" + text);
      return line;
   }

   /**
    * The view belongs to the current screen, so it is dropped with it. The zone and unit methods
    * check view for null before using it.
    */
   private final void disposeScreen() {
      if (this.currentScreen != null) {
         this.currentScreen.hide();
         this.view = null;
         this.currentScreen = null;
      }
   }

   /**
    * Ticks screens from the bottom up. When a tick sets skipFrame, i is decremented so the same
    * index is ticked again; an overlay popped during its tick shifts the next screen into that
    * index, so it still gets its turn. The loop stops as soon as a tick starts a loading switch,
    * so no more screens run against a stack being replaced.
    */
   public final void updateScreen() {
      if (!this.isLoading && this.stackSize > 0) {
         for(int i = 0; i < this.stackSize; ++i) {
            Widget screen;
            if ((screen = this.screenStack[i]) != null) {
               screen.tickIfVisible();
            }

            if (this.skipFrame) {
               --i;
               this.skipFrame = false;
            }

            if (this.isLoading) {
               return;
            }
         }

      }
   }

   /**
    * Draws from the bottom up, so the topmost overlay is painted last and appears over the others.
    */
   public final void paintScreen(TranslatedCanvas g) {
      if (this.isLoading) {
         this.paintLoading(g);
      } else if (this.stackSize > 0) {
         for(int i = 0; i < this.stackSize; ++i) {
            Widget screen;
            if ((screen = this.screenStack[i]) != null) {
               screen.draw(g);
            }
         }

      }
   }

   public final void paintTip(TranslatedCanvas g) {
      g.drawWrappedTextLimited(new RichText(tips[tipIndex]), 10, GameData.halfHeight, GameData.screenWidth - 30, GameData.screenHeight);
   }

   public static final void pickTip() {
      tipIndex = GameUtil.randomBelow(tips.length - 1);
   }

   /**
    * Draws the progress percentage near the bottom-right corner and then the current tip.
    */
   private final void paintLoading(TranslatedCanvas g) {
      g.setColor(16777215);
      if (!this.isLoading && GameData.loadProgress >= 100) {
         GameData.setLoadProgress(0);
      }

      g.setColor(16777215);
      g.drawString("读取中..." + GameData.loadProgress + "%", GameData.screenWidth - 110, GameData.screenHeight - 30, 0);
      this.paintTip(g);
   }

   /**
    * Marks loading and empties slot 0 at once, so frames stop ticking and show progress while the
    * worker thread swaps the screen. A non-null signalTarget is notified with -1 once the screen
    * is in place. Otherwise the worker waits for input and then enables the screen itself.
    */
   public final void switchScreen(Widget newScreen, Widget signalTarget) {
      this.isLoading = true;
      this.screenStack[0] = null;
      GameData.loadProgress = 0;
      // Sprite images are released when the "crealMode" config is set, before the new screen
      // loads.
      if (GameData.hasConfig("crealMode") && modeConfig != null) {
         modeConfig.releaseImages();
      }

      // the new screen is prepared on a worker thread while the loading view is painted
      (new Thread() {
         private final Widget screen;
         private final Widget target;
         private final GameManager manager;

         {
            this.manager = GameManager.this;
            this.screen = newScreen;
            this.target = signalTarget;
         }

         public final void run() {
            try {
               GameData.setLoadProgress(0);
               // The old screen is hidden and the view dropped before the new one is shown, so the
               // new screen can install its own view.
               GameManager.disposeScreenOf(this.manager);
               this.screen.show();
               this.screen.setEnabled(false);
               System.gc();
               Thread.sleep(100L);
               // Slot 0 and currentScreen are set before loading is cleared, so the next frame
               // ticks the new screen.
               GameManager.setCurrentScreen(this.manager, this.screen);
               GameManager.getScreens(this.manager)[0] = this.screen;
               GameManager.setLoading(this.manager, false);
               if (this.target == null) {
                  // Polls Input.ready every 100 ms. Once it is ready, the screen is enabled, or a
                  // Game screen is handed to the loaded script instead; with no script the screen
                  // stays disabled.
                  Input.setWaitState(true, 0);

                  while(true) {
                     if (Input.ready) {
                        if (this.manager.script == null) {
                           return;
                        }

                        if (this.manager.script.loaded) {
                           if (this.screen instanceof Game) {
                              this.manager.script.switchScreen(this.screen);
                              return;
                           }

                           this.screen.setEnabled(true);
                           return;
                        }

                        this.screen.setEnabled(true);
                        break;
                     }

                     Thread.sleep(100L);
                  }

               } else {
                  this.target.onSignal((byte)-1, 0);
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }).start();
   }

   /**
    * Reads a short count followed by that many skills. findSkill returns the shared definition,
    * and findSkillCopy gives callers a copy they can change.
    */
   public static final void loadSkills(String path) {
      try {
         DataInputStream in = GameUtil.toDataInput(GameUtil.readResource(path, false));
         short count = in.readShort();
         skillDefs = new Skill[count];

         for(int i = 0; i < count; ++i) {
            skillDefs[i] = Skill.read(in);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Linear search by id; returns the first match, or null when none matches.
    */
   public static final Skill findSkill(int id) {
      for(int i = 0; i < skillDefs.length; ++i) {
         Skill skill;
         if ((skill = skillDefs[i]).id == id) {
            return skill;
         }
      }

      return null;
   }

   public static final Skill findSkillCopy(int id) {
      Skill skill;
      return (skill = findSkill(id)) == null ? null : skill.copy();
   }

   public static final void loadBuffs(String path) {
      try {
         DataInputStream in = GameUtil.toDataInput(GameUtil.readResource(path, false));
         short count = in.readShort();
         buffDefs = new Buff[count];

         for(int i = 0; i < count; ++i) {
            buffDefs[i] = Buff.read(in);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns a copy of the first definition with the given id, with rounds stored as rounds + 1,
    * so 3 becomes 4; amount and flags are set from the arguments. The flags parameter hides the
    * static flags array. Returns null for an unknown id.
    */
   public static final Buff findBuff(int id, int rounds, int amount, int flags, boolean flag) {
      for(int i = 0; i < buffDefs.length; ++i) {
         Buff buff;
         if ((buff = buffDefs[i]).getId() == id) {
            (buff = buff.copy()).rounds = (short)(rounds + 1);
            buff.amount = amount;
            buff.flags = (short)flags;
            return buff;
         }
      }

      return null;
   }

   /**
    * Reads a short count of units and appends each to the given list, keeping any entries it
    * already had.
    */
   public static final void loadUnits(String path, ItemList list) {
      try {
         DataInputStream in;
         short count = (in = GameUtil.toDataInput(GameUtil.readResource(path, false))).readShort();

         for(int i = 0; i < count; ++i) {
            list.add(Unit.readUnit(in));
         }

         in.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Skipped when the gtype config is 0, which leaves originDefs empty, so loadOrigins then finds
    * no definitions.
    */
   public static final void loadOriginDefs(String path) {
      try {
         if (GameData.getConfigInt("gtype") == 0) {
            return;
         }

         DataInputStream in;
         short count = (in = GameUtil.toDataInput(GameUtil.readResource(path, false))).readShort();
         originDefs = new SaveRecord[count];

         for(int i = 0; i < count; ++i) {
            SaveRecord origin = SaveRecord.read(in);
            originDefs[i] = origin;
         }

         in.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the first definition whose type matches, deciding on type alone, or null.
    */
   public static final SaveRecord findOrigin(int type, int variant) {
      for(int i = 0; i < originDefs.length; ++i) {
         if (originDefs[i].type == type) {
            return originDefs[i];
         }
      }

      return null;
   }

   /**
    * Removes only the first reserve unit with the slot and its view; a view must be set.
    */
   public final void removeReserve(int slot) {
      for(int i = 0; i < reserveUnits.size; ++i) {
         Unit unit;
         if ((unit = (Unit)reserveUnits.get(i)).slot == slot) {
            reserveUnits.remove(unit);
            this.view.removeUnitView(unit);
            return;
         }
      }

   }

   /**
    * Static accessors the switchScreen worker uses to reach this manager's private state.
    */
   public static final void disposeScreenOf(GameManager manager) {
      manager.disposeScreen();
   }

   public static final Widget setCurrentScreen(GameManager manager, Widget screen) {
      manager.currentScreen = screen;
      return screen;
   }

   public static final Widget[] getScreens(GameManager manager) {
      return manager.screenStack;
   }

   public static final boolean setLoading(GameManager manager, boolean loading) {
      manager.isLoading = loading;
      return loading;
   }

   static {
      equipSlots = new Slot[] { new Slot((byte)4), new Slot((byte)4), new Slot((byte)4), new Slot((byte)4) };
      questPoints = new int[] { 0, 0, 0, 0 };
   }
}
