/*
 * Holds the game's global static state: screen size read from the config resource, player settings
 * and progress, numeric flags, script variables, resource caches and the string and hint tables.
 * loadConfig must run before any of the config accessors, since configStore starts as null. save
 * and load write and read one fixed field order, so they must change together. reset restores the
 * defaults for a new game and clears the variables and the main cache, but it leaves the flags and
 * altImageCache alone. Images and raw data for folder 6 share imageCache, and folder 1 images use
 * altImageCache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameData {
    /**
     * Stays null until loadConfig runs, so getConfigInt, hasConfig and putConfig throw a
     * NullPointerException if called before it.
     */
    private static ConfigStore configStore;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int version;
    public static int stage;
    public static int gold;
    public static int level;
    public static byte volume;
    public static byte difficulty;
    public static boolean soundOn;
    public static MIDlet midlet;
    public static short saveSlot;
    public static boolean paused;
    public static int loadProgress;
    public static int leadId = 50;
    public static int selectedItem;
    public static int expThreshold;
    public static short hintId;
    public static boolean inBattle;
    public static boolean spriteMode;
    public static byte controlMode;
    public static boolean controlLocked;
    /**
     * Holds a set of distinct ints that is rebuilt to its exact length on every add or remove, so
     * flags.length is always the count.
     */
    private static int[] flags;
    private static final ItemList variables;
    /**
     * Holds both images (keys start with "p_") and byte arrays (keys start with "d_"), so the same
     * resource name can be cached as both kinds without a clash.
     */
    private static final Hashtable imageCache;
    public static final Hashtable altImageCache;
    private static String[] stringTable;
    private static String[] hintTable;

    private GameData() {
    }

    /**
     * Reads the config resource into a ConfigStore and takes the screen size from it.
     */
    public static final void loadConfig() {
        GameData.configStore = new ConfigStore(GameUtil.readResource(GameUtil.resourcePathFor((byte)6, "config", (byte)2, false), false));
        GameData.screenWidth = GameData.configStore.getInt("sw");
        GameData.screenHeight = GameData.configStore.getInt("sh");
        // The shift halves each size, for example 240 becomes 120, and gives the centre point that
        // dialogs and sprites use for placement.
        GameData.halfWidth = GameData.screenWidth >> 1;
        GameData.halfHeight = GameData.screenHeight >> 1;
        // The size keys are removed after they are read, so hasConfig("sw") and hasConfig("sh")
        // return false from here on.
        GameData.configStore.remove("sw");
        GameData.configStore.remove("sh");
    }

    /**
     * Sets saveSlot to 0, while the static initializer sets it to 1, so the value differs between
     * a fresh start and a reset.
     */
    public static final void reset() {
        GameData.difficulty = 0;
        GameData.soundOn = true;
        GameData.saveSlot = 0;
        GameData.loadProgress = 0;
        GameData.stage = 0;
        GameData.gold = 0;
        GameData.volume = 50;
        GameData.level = 1;
        GameData.paused = false;
        GameData.hintId = 0;
        clearVariables();
        clearImageCache();
    }

    /**
     * The field order here must match load exactly, because neither method writes tags or lengths.
     * saveSlot is written as a single byte.
     */
    public static final void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(GameData.version);
        dataOutputStream.writeInt(GameData.gold);
        dataOutputStream.writeInt(GameData.level);
        dataOutputStream.writeByte(GameData.volume);
        dataOutputStream.writeByte(GameData.difficulty);
        dataOutputStream.writeBoolean(GameData.soundOn);
        dataOutputStream.writeByte(GameData.saveSlot);
        dataOutputStream.writeShort(GameData.hintId);
        // Counts the saved entries first, because load needs to know how many entries follow
        // before it reads them.
        int n = 0;
        for (int i = 0; i < GameData.variables.size; ++i) {
            if (((StoreEntry) GameData.variables.get(i)).saved) {
                ++n;
            }
        }
        // The count takes one byte, and load reads it back as a signed byte.
        dataOutputStream.writeByte(n);
        for (int j = 0; j < GameData.variables.size; ++j) {
            final StoreEntry entry;
            if ((entry = (StoreEntry) GameData.variables.get(j)).saved) {
                entry.save(dataOutputStream);
            }
        }
    }

    /**
     * Loaded entries are appended to whatever variables are already held. getVariable returns the
     * first match, so an older entry with the same key hides the loaded one.
     */
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        GameData.version = dataInputStream.readShort();
        GameData.gold = dataInputStream.readInt();
        GameData.level = dataInputStream.readInt();
        GameData.volume = dataInputStream.readByte();
        GameData.difficulty = dataInputStream.readByte();
        GameData.soundOn = dataInputStream.readBoolean();
        GameData.saveSlot = dataInputStream.readByte();
        GameData.hintId = dataInputStream.readShort();
        // The loop stops when the signed byte count is zero or negative.
        for (byte remaining = dataInputStream.readByte(); remaining > 0; --remaining) {
            final StoreEntry entry = new StoreEntry();
            entry.load(dataInputStream);
            GameData.variables.add(entry);
        }
    }

    public static final void setLoadProgress(final int n) {
        GameData.loadProgress = n;
    }

    public static final int getConfigInt(final String s) {
        return GameData.configStore.getInt(s);
    }

    public static final boolean hasConfig(final String s) {
        return GameData.configStore.contains(s);
    }

    public static final void putConfig(final String s, final String value) {
        GameData.configStore.put(s, value);
    }

    /**
     * Does nothing if the value is already present, which keeps each value in flags only once.
     */
    public static final void addFlag(final int n) {
        for (int i = 0; i < GameData.flags.length; ++i) {
            if (GameData.flags[i] == n) {
                return;
            }
        }
        GameData.flags = GameUtil.expandInts(GameData.flags, 1);
        GameData.flags[GameData.flags.length - 1] = n;
    }

    /**
     * Finds the last index holding n. Because addFlag keeps values unique, this is the only index.
     * Later values move down one place and the array shrinks by one. For example, removing 7 from
     * {4,7,9} shifts to {4,9,9} and then shrinks to {4,9}.
     */
    public static final void removeFlag(int n) {
        int found = -1;
        for (int i = 0; i < GameData.flags.length; ++i) {
            if (GameData.flags[i] == n) {
                found = i;
            }
        }
        n = found;
        if (n != -1) {
            for (int j = n; j < GameData.flags.length; ++j) {
                if (j < GameData.flags.length - 1) {
                    GameData.flags[j] = GameData.flags[j + 1];
                }
            }
            GameData.flags = GameUtil.expandInts(GameData.flags, -1);
        }
    }

    /**
     * Returns the live array rather than a copy. The next addFlag or removeFlag replaces it, so a
     * reference kept by a caller goes stale.
     */
    public static final int[] getFlags() {
        return GameData.flags;
    }

    /**
     * Searches the keys in order and returns null when no key matches.
     */
    public static final Object getVariable(final String s) {
        for (int i = 0; i < GameData.variables.size; ++i) {
            final StoreEntry entry = (StoreEntry) GameData.variables.get(i);
            if (s.equals(entry.key)) {
                return entry.value;
            }
        }
        return null;
    }

    /**
     * An existing key keeps its position and gets its value and saved flag replaced. A new key is
     * appended. Only entries marked saved are written by save.
     */
    public static final void putVariable(final String s, final ScriptValue scriptValue, final boolean saved) {
        for (int i = 0; i < GameData.variables.size; ++i) {
            final StoreEntry entry = (StoreEntry) GameData.variables.get(i);
            if (s.equals(entry.key)) {
                entry.value = scriptValue;
                entry.saved = saved;
                return;
            }
        }
        final StoreEntry newEntry;
        (newEntry = new StoreEntry()).key = s;
        newEntry.value = scriptValue;
        newEntry.saved = saved;
        GameData.variables.add(newEntry);
    }

    public static final void clearVariables() {
        GameData.variables.clear();
    }

    /**
     * Caches under "p_" plus the name. A missing image is not cached, so each later call tries to
     * load it again and returns null again.
     */
    public static final Image loadImage(final String s) {
        final String key;
        final Object cached;
        final Image image;
        if ((cached = GameData.imageCache.get(key = new StringBuffer().append("p_").append(s).toString())) == null) {
            if ((image = GameUtil.loadImageOpt(GameUtil.resourcePathFor((byte)6, s, (byte)0, false), false)) == null) {
                return null;
            }
            GameData.imageCache.put(key, image);
            return image;
        }
        else {
            return (Image)cached;
        }
    }

    /**
     * Works like loadImage but loads from folder 1 into altImageCache, which neither reset nor
     * clearImageCache empties.
     */
    public static final Image loadImageAlt(final String s) {
        final String key;
        final Object cached;
        final Image image;
        if ((cached = GameData.altImageCache.get(key = new StringBuffer().append("p_").append(s).toString())) == null) {
            if ((image = GameUtil.loadImageOpt(GameUtil.resourcePathFor((byte)1, s, (byte)0, false), false)) == null) {
                return null;
            }
            GameData.altImageCache.put(key, image);
            return image;
        }
        else {
            return (Image)cached;
        }
    }

    /**
     * Uses the same cache as loadImage with a "d_" prefix. resourceType chooses the file kind
     * passed to resourcePathFor.
     */
    public static final byte[] loadBytes(final String s, final byte resourceType) {
        final String key;
        final Object cached;
        final byte[] data;
        if ((cached = GameData.imageCache.get(key = new StringBuffer().append("d_").append(s).toString())) == null) {
            if ((data = GameUtil.readResource(GameUtil.resourcePathFor((byte)6, s, resourceType, false), false)) == null) {
                return null;
            }
            GameData.imageCache.put(key, data);
            return data;
        }
        else {
            return (byte[])cached;
        }
    }

    /**
     * Clears the cached images and the cached byte arrays together, because both live in
     * imageCache.
     */
    public static final void clearImageCache() {
        GameData.imageCache.clear();
    }

    /**
     * The resource holds a short count followed by that many UTF strings. If an IOException occurs
     * during the reads, the array is already allocated, so the entries after the failure stay
     * null.
     */
    public static final void loadStringTable(final String s) {
        try {
            final DataInputStream dataInput;
            GameData.stringTable = new String[(dataInput = GameUtil.toDataInput(GameUtil.readResource(s, false))).readShort()];
            for (int i = 0; i < GameData.stringTable.length; ++i) {
                GameData.stringTable[i] = dataInput.readUTF();
            }
            dataInput.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ids start at 1, so id 1 returns stringTable[0]. An id of 0 throws.
     */
    public static final String getString(final int n) {
        return GameData.stringTable[n - 1];
    }

    public static final void loadHints(final String s) {
        try {
            final DataInputStream dataInput;
            GameData.hintTable = new String[(dataInput = GameUtil.toDataInput(GameUtil.readResource(s, false))).readShort()];
            for (int i = 0; i < GameData.hintTable.length; ++i) {
                GameData.hintTable[i] = dataInput.readUTF();
            }
            dataInput.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also starts at 1, using the table that loadHints fills.
     */
    public static final String getHint(final int n) {
        return GameData.hintTable[n - 1];
    }

    static {
        GameData.configStore = null;
        GameData.version = 1;
        GameData.gold = 0;
        GameData.level = 1;
        GameData.volume = 50;
        GameData.difficulty = 0;
        GameData.soundOn = true;
        GameData.midlet = null;
        // A fresh start uses slot 1, while reset sets 0.
        GameData.saveSlot = 1;
        GameData.flags = new int[0];
        variables = new ItemList();
        imageCache = new Hashtable();
        altImageCache = new Hashtable();
    }
}
