/*
 * These tests cover saving and loading through the map's system menu and the other entries of that
 * menu. They run in name order on one game. `state()` turns the saved parts of the game into a
 * string. That string is captured as `fresh` after `newGame` and as `saved` in test a. Tests a and
 * b compare a load against `saved`, and test d compares a new game against `fresh`. Test e checks
 * each part's save and load methods directly by writing to bytes, clearing, reading back and
 * writing again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save and load through the map's system menu and the record store; the system menu's other entries. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness {
    /**
     * `fresh` is taken in `start`, and `saved` is taken in test a just before saving; test b
     * reuses `saved`.
     */
    private static String fresh, saved;

    @BeforeClass
    public static void start() {
        newGame();
        fresh = state();
    }

    /** what a save keeps: map, position, gold, party and level, bag, quests, barriers, gem, drops, mount, variable */
    private static String state() {
        // Joins stage, pixel position, gold, level and party slots into one string, so a single
        // `assertEquals` compares them all.
        StringBuffer b = new StringBuffer(GameData.stage + " " + GameManager.player.getX() + "," + GameManager.player.getY()
                + " gold " + GameData.gold + " lv " + GameManager.player.stats.level + " party");
        for (int i = 0; i < GameManager.party.members.size; i++) {
            b.append(' ').append(((Unit) GameManager.party.members.get(i)).slot);
        }
        // Scans 400 bag slots; an empty slot appends nothing, so only filled slots show in the
        // string.
        for (int i = 0; i < 400; i++) {
            ItemInfo item = GameManager.itemManager.getSlot(i).item;
            b.append(item == null ? "" : " bag " + item.id + "x" + item.charges);
        }
        Quest[] quests = GameManager.missionManager.getEntries();
        for (int i = 0; i < quests.length; i++) {
            // Quest states are listed in the order `getEntries` returns them.
            b.append(" q").append(quests[i].state);
        }
        for (int i = 0; i < Barrier.count(); i++) {
            b.append(" barrier ").append(Barrier.getByIndex(i).upgradeLevel).append(Barrier.getByIndex(i).active);
        }
        ItemInfo gem = GameManager.equipSlots[1].item;
        // An empty gem slot is written as 0.
        return b.append(" gem " + (gem == null ? 0 : gem.id) + " drops " + GameManager.dropItems.size + " mount " + MapView.flying
                + " v " + GameData.getVariable("v") + " hint " + GameData.hintId).toString();
    }

    /** opens the map's in-game menu, its 系统 entry, and confirms the given entry */
    private static void system(int entry) {
        // `RIGHT_SOFT` opens the in-game menu, and five `DOWN` presses reach its sixth entry, 系统.
        press(RIGHT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(top() instanceof OptionsScreen);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    private static void waitForMap() {
        waitUntil("the map", new Condition() {
            public boolean holds() {
                // The check also requires `enabled`, since after a load the map can be on top
                // before it takes input.
                return top() instanceof Game && top().enabled;
            }
        });
    }

    @Test
    public void a_saveThenLoadFromTheSystemMenu() {
        // One step to the right makes the saved position differ from the fresh one.
        press(RIGHT);
        GameData.gold = 1234;
        GameManager.itemManager.addItem(Inventory.findItem(177).copy());
        GameManager.party.addMember(Input.gameManager.findUnit(53));
        GameManager.player.stats.setLevel(7);
        GameManager.missionManager.findEntry(2, true).offer();
        Barrier.getByIndex(2).levelUp();
        GameManager.equipSlots[1].item = Inventory.findItem(42).copy();
        GameManager.dropItems.add(Inventory.findItem(1).copy());
        GameData.putVariable("v", new ScriptValue(2), true);
        GameData.putConfig("openfly", "true");
        press(KEY9); // the flying mount
        GameData.hintId = 2;
        // `lockedStages` is not part of `state()`, so it is checked on its own after the load.
        MapView.lockedStages[2] = 1; // the forest's story entrance, closed
        saved = state();
        system(0);
        press(FIRE); // slot 1
        assertTrue(top() instanceof DialogBox); // 已存档!
        // The slot label must look like digits-digits-digits digits:digits.
        assertTrue(Input.gameManager.loadNames()[0].matches("\\d+-\\d+-\\d+ \\d+:\\d+"));
        press(FIRE, RIGHT_SOFT);
        // Each value changed after the save must be put back by the load for the `state()`
        // comparison below to hold.
        GameData.gold = 1;
        GameManager.itemManager.clear();
        GameManager.missionManager.findEntry(3, true).offer();
        GameManager.equipSlots[1].item = null;
        GameData.putVariable("v", new ScriptValue(3), true);
        GameManager.player.setPosition(0, 0);
        GameData.hintId = 1;
        MapView.lockedStages[2] = 0; // as at a fresh start
        // The options screen is still open with its cursor on entry 0, so one `DOWN` reaches the
        // load entry.
        press(DOWN, FIRE, FIRE); // 读取存档, slot 1
        waitForMap();
        assertEquals(saved, state());
        assertEquals(1, MapView.lockedStages[2]);
    }

    @Test
    public void b_backToMainMenuThenContinueLoadsTheSave() {
        system(4);
        assertTrue(top() instanceof DialogBox); // 你确定返回主菜单吗?
        press(FIRE); // 是
        waitUntil("a fresh main menu", new Condition() {
            public boolean holds() {
                return top() instanceof MainMenuScreen && top().enabled;
            }
        });
        // A null player and zero gold show that returning to the main menu reset the game before
        // the load.
        assertNull(GameManager.player);
        assertEquals(0, GameData.gold);
        // Continue is the main menu's second entry, as `MainMenuTest` also uses.
        press(DOWN, FIRE, FIRE); // 继续游戏, slot 1
        waitForMap();
        assertEquals(saved, state());
    }

    @Test
    public void c_soundTogglesAndHelpOpens() {
        boolean before = Input.soundEnabled;
        system(2);
        press(FIRE);
        assertEquals(!before, Input.soundEnabled);
        // `FIRE` toggles the sound back and `RIGHT_SOFT` leaves that page. `DOWN` and `FIRE` then
        // open the next system entry, which is help.
        press(FIRE, RIGHT_SOFT, DOWN, FIRE);
        assertEquals(before, Input.soundEnabled);
        assertTrue(top() instanceof HelpScreen);
        press(RIGHT_SOFT);
        assertTrue(top() instanceof OptionsScreen);
        press(RIGHT_SOFT, RIGHT_SOFT); // the system menu, then the in-game menu
        assertTrue(top() instanceof Game);
    }

    @Test
    public void d_newGameAfterBackToMainMenuStartsClean() {
        system(4);
        press(FIRE);
        newGame();
        waitForMap();
        // A new game after saving must match the snapshot taken at the first new game, so nothing
        // from the save carries over.
        assertEquals(fresh, state());
    }

    /**
     * Pairs the write and read of one saved part, so `roundTrip` can drive any of them.
     */
    interface Part {
        void write(DataOutputStream out) throws IOException;

        void read(DataInputStream in) throws IOException;
    }

    /** writes the part, reads it back after clear, checks the whole stream was read and a new write is the same */
    private static void roundTrip(Part part, Runnable clear) throws IOException {
        // The part is written once, then cleared, then read back. The read must consume every
        // byte, and a second write must give the same bytes, so read and write agree on the layout
        // and on the values.
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        part.write(new DataOutputStream(first));
        // `clear` changes the object between write and read, so a read that restored nothing would
        // make the second write differ.
        clear.run();
        ByteArrayInputStream in = new ByteArrayInputStream(first.toByteArray());
        part.read(new DataInputStream(in));
        assertEquals(0, in.available());
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        part.write(new DataOutputStream(second));
        assertArrayEquals(first.toByteArray(), second.toByteArray());
    }

    @Test
    public void e_eachSavedPartReadsBackWhatItWrote() throws IOException {
        final Unit hero = GameManager.player;
        // Putting an item in slot 0 makes the hero's save carry an item.
        hero.stats.slots[0].item = Inventory.findItem(1).copy();
        roundTrip(new Part() {
            public void write(DataOutputStream out) throws IOException {
                hero.save(out);
            }

            public void read(DataInputStream in) throws IOException {
                hero.load(in);
            }
        }, () -> hero.setPosition(0, 0));
        final Party party = GameManager.party;
        roundTrip(new Part() {
            public void write(DataOutputStream out) throws IOException {
                party.save(out);
            }

            public void read(DataInputStream in) throws IOException {
                party.load(in);
            }
        }, () -> party.clearAll());
        final Inventory bag = GameManager.itemManager;
        ItemInfo gem = Inventory.findItem(2).copy();
        // The gem carries a `subItem`, so the bag's save must cover nested items.
        gem.subItem = Inventory.findItem(41).copy();
        bag.addItem(gem);
        roundTrip(new Part() {
            public void write(DataOutputStream out) throws IOException {
                bag.save(out);
            }

            public void read(DataInputStream in) throws IOException {
                bag.restore(in);
            }
        }, () -> bag.clear());
        final QuestManager quests = GameManager.missionManager;
        Quest herbs = quests.findEntry(3, true);
        herbs.state = 2;
        // Non-default quest and step values make the round trip check that they survive.
        herbs.steps[0].done = true;
        roundTrip(new Part() {
            public void write(DataOutputStream out) throws IOException {
                quests.save(out);
            }

            public void read(DataInputStream in) throws IOException {
                quests.restore(in);
            }
        }, () -> quests.reset());
        final TriggerZone zone = new TriggerZone();
        zone.zoneId = 3;
        zone.mapId = 1;
        zone.scriptId = 7;
        zone.kind = 2;
        zone.bounds.set(10, 20, 30, 40);
        roundTrip(new Part() {
            public void write(DataOutputStream out) throws IOException {
                zone.save(out);
            }

            public void read(DataInputStream in) throws IOException {
                zone.load(in);
            }
        }, () -> zone.bounds.set(0, 0, 0, 0));
        Barrier.getByIndex(4).levelUp();
        roundTrip(new Part() {
            // `Barrier.saveAll` and `loadAll` declare no `IOException`, so these overrides leave
            // out the `throws` clause.
            public void write(DataOutputStream out) {
                Barrier.saveAll(out);
            }

            public void read(DataInputStream in) {
                Barrier.loadAll(in);
            }
        }, () -> Barrier.getByIndex(0).levelUp());
        GameData.putVariable("v", new ScriptValue("text"), true);
        // A string variable and a boolean variable are added, so both kinds of `ScriptValue` go
        // through the save.
        GameData.putVariable("w", new ScriptValue(true), true);
        roundTrip(new Part() {
            public void write(DataOutputStream out) throws IOException {
                GameData.save(out);
            }

            public void read(DataInputStream in) throws IOException {
                GameData.load(in);
            }
        }, () -> {
            GameData.clearVariables();
            GameData.gold = 0;
        });
        GameManager.flags[1] = true;
        Input.gameManager.saveOrigins(); // no sms table (gtype 0)
        // The flag is set before `saveOrigins` and cleared before `loadOrigins`, so finding it
        // true afterwards shows that `loadOrigins` restored it.
        GameManager.flags[1] = false;
        Input.gameManager.loadOrigins();
        assertTrue(GameManager.flags[1]);
    }
}
