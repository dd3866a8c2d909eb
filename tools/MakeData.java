import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and blank placeholder art under src/main/resources/res.
 * Run from the repository root: java tools/MakeData.java
 */
public class MakeData {
    static final String RES = "src/main/resources/res/";

    public static void main(String[] args) throws IOException {
        // Order matters here. items() runs after battle() because itemAttrId looks up keys in the
        // attrib.bin that battle() writes. Without that file it falls back to a fixed list in the
        // same order.
        config();
        tables();
        sprites();
        scripts();
        battle();
        items();
        maps();
    }

    /** A DataOutputStream over a byte buffer. */
    static final class Out extends DataOutputStream {
        /**
         * The buffer goes to the superclass, and bytes() reaches it through the inherited out
         * field.
         */
        Out() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            // DataOutputStream writes straight through with no buffer of its own, so the bytes are
            // complete without a flush.
            return ((ByteArrayOutputStream) this.out).toByteArray();
        }
    }

    static void write(String path, byte[] data) throws IOException {
        // RES is a relative path, so paths resolve against the working directory.
        File f = new File(RES + path);
        // Creates any missing folders, so each file can go to a new subfolder.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    /** A blank (transparent) placeholder image. */
    static void png(String path, int w, int h) throws IOException {
        File f = new File(RES + path);
        f.getParentFile().mkdirs();
        // A new TYPE_INT_ARGB image has every pixel 0, which is fully transparent.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
    }

    /** Archive: short n; n x (short id, short size); the blobs (ResourceArchive.parse). */
    static byte[] archive(int[] ids, byte[][] blobs) throws IOException {
        Out o = new Out();
        // Counts, ids and sizes are 16-bit fields, so each blob must stay under 65536 bytes.
        o.writeShort(ids.length);
        for (int i = 0; i < ids.length; i++) {
            o.writeShort(ids[i]);
            o.writeShort(blobs[i].length);
        }
        // The blobs follow the whole index, in the same order as the ids.
        for (byte[] b : blobs) {
            o.write(b);
        }
        return o.bytes();
    }

    // ---- config.bin, attrib, tipLib, namelib, mode, UI images of the start ----
    static void config() throws IOException {
        String[][] config = {
            {"sw", "240"}, {"sh", "320"}, {"loadResData", "false"}, {"readPng", "false"},
            {"stringMiaobian", "false"}, {"crealMode", "false"}, {"gtype", "0"}, {"fristFlash", "1"},
            {"map", "1"}, {"gold", "1000"}, {"exptime", "1"}, {"maxlevel", "60"}, {"reliveGold", "100"},
            {"taskFollowMode", "false"}, {"saveScript", "false"},
            // purchase gates: they ship closed
            {"openJuqing", "false"}, {"openDuck", "false"}, {"openfly", "false"},
        };
        Out o = new Out();
        // One 16-bit count, then each key and value as a writeUTF string of at most 65535 encoded
        // bytes.
        o.writeShort(config.length);
        for (String[] kv : config) {
            o.writeUTF(kv[0]);
            o.writeUTF(kv[1]);
        }
        write("nopage/config.bin", o.bytes());
        png("back.png", 240, 320);
        png("nopage/last.png", 240, 320);
        png("nopage/lan.png", 176, 208);
        png("ui/menuSelect.png", 7 * 64, 20);
        // a silent looping MIDI file: header, one track with only the end-of-track event
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
        write("menu.mid", midi);
        write("fight.mid", midi);
    }

    /** short n; n x UTF (GameData.loadStringTable, 1-based lookups) */
    static byte[] strings(String... lines) throws IOException {
        Out o = new Out();
        // Lines get ids from 1 in the order given.
        o.writeShort(lines.length);
        for (String line : lines) {
            o.writeUTF(line);
        }
        return o.bytes();
    }

    static void tables() throws IOException {
        // With 1-based lookups the ids are 勇士 1, 村长 2, 商人 3, 神官 4, 怪物 5, 旁白 6 and 学徒 7. npc.bin
        // and the monster and apprentice records in hero.bin use these numbers.
        write("nopage/namelib.bin", strings("勇士", "村长", "商人", "神官", "怪物", "旁白", "学徒"));
        // frame pieces (PanelDraw: title bar, tiled back, 4 corner cells), page arrows, quest and barrier icons
        png("nopage/ftitle.png", 8, 16);
        png("nopage/fback.png", 16, 16);
        png("nopage/jiao.png", 4 * 6, 6);
        png("ui/movepage.png", 2 * 8, 8);
        png("ui/missend.png", 16, 16);
        png("ui/why.png", 16, 16);
        png("ui/use.png", 16, 16);
        png("ui/leveldic.png", 10 * 8, 10);
        write("nopage/tipLib.bin", strings("去村子里找村长谈谈。", "村长让你去东边的森林看看。"));
    }

    // ---- .sprite files and their placeholder png ----
    static void sprites() throws IOException {
        // Dialog.uiSprite: action i = frame i, panels centred on the position (all UI frames used: 6-54)
        int[][] ui = new int[55][];
        // Every frame gets this 22-value default first. The loops and entries below override
        // single frames, so they must come after it. Any frame not set below, such as 44 or 48,
        // keeps the default.
        for (int i = 0; i < ui.length; i++) {
            // w, h, then rects 0-3 (x, y, w, h) and points 0-1 (x, y), all relative to the centre
            ui[i] = new int[] {176, 208, -80, -72, 160, 150, -80, -96, 160, 20, -80, 80, 160, 18, -80, 60, 160, 18, 0, -84, 0, 88};
        }
        for (int i = 6; i <= 11; i++) {
            // party viewer: skill grid, portrait
            ui[i] = new int[] {176, 208, -70, 30, 140, 56, -80, -96, 160, 20, -80, 88, 160, 14, -80, 60, 160, 18, -50, -50, 0, 88};
        }
        for (int i = 12; i <= 17; i++) {
            // equipment: head area, bag grid
            ui[i] = new int[] {176, 208, -80, -96, 160, 60, -80, 0, 160, 60, -80, 80, 160, 18, -80, 60, 160, 18, 0, -84, 0, 88};
        }
        for (int i = 38; i <= 43; i++) {
            // barrier: label, icon
            ui[i] = new int[] {176, 208, -80, -60, 160, 20, -80, -96, 160, 20, -80, 80, 160, 18, -80, 60, 160, 18, -60, -84, 0, 88};
        }
        ui[45] = new int[] {176, 208, -80, -72, 160, 150, -80, -96, 160, 20, -80, 80, 160, 18, -80, 60, 160, 18, 0, -40, 0, 88};
        // save slots, sound, number picker, speech box, arrows
        ui[46] = new int[] {160, 120, -60, -45, 120, 20, -60, -15, 120, 20, -60, 15, 120, 20, -60, 40, 120, 14, 0, -50, 0, 50};
        ui[47] = new int[] {140, 60, -60, -20, 120, 40, -60, -28, 120, 8, -60, 20, 120, 8, -60, 0, 120, 8, 0, -20, 0, 20};
        ui[49] = new int[] {150, 90, -70, -40, 140, 20, -30, -10, 60, 20, -30, 20, 60, 20, -70, 40, 140, 4, 0, -40, 0, 40};
        ui[50] = new int[] {240, 56, -116, -28, 232, 56, -116, -28, 232, 20, -116, 8, 232, 20, -116, 20, 232, 8, -100, 0, 100, 0};
        ui[52] = new int[] {16, 12, -8, -6, 16, 12, -8, -6, 16, 6, -8, 0, 16, 6, -8, -6, 16, 12, 0, 0, 0, 0};
        // uiSpriteX.png is 240x208 because every module is cut from the top left, and the widest
        // def (50) is 240 wide and the tallest 208 high.
        write("ui/uiSpriteX.sprite", spriteUi(ui, false));
        png("ui/uiSpriteX.png", 240, 208);

        // Dialog.runUiSprite: 4 right arrow, 5 left arrow / cursor, 6 down arrow, 9 list panel
        int[][] run = new int[10][];
        for (int i = 0; i < run.length; i++) {
            // Eight values: a 12x12 box centred on the position, with one rect and one point.
            run[i] = new int[] {12, 12, -6, -6, 12, 12, 0, 0};
        }
        run[9] = new int[] {160, 140, -80, -70, 160, 140, 0, 0};
        write("ui/runUISpriteX.sprite", spriteUi(run, false));
        png("ui/runUISpriteX.png", 160, 140);

        // Dialog.fontSprite: word and attribute icons 0-59, drawn from their top left corner
        int[][] font = new int[60][];
        for (int i = 0; i < font.length; i++) {
            // With topLeft set, each frame's box starts at the position instead of being centred
            // on it.
            font[i] = new int[] {24, 12, 0, 0, 24, 12, 0, 0};
        }
        write("ui/font.sprite", spriteUi(font, true));
        png("ui/font.png", 24, 12);

        // main menu: the "more games" page, the selection effect (0 plays once, then 1 loops)
        write("ui/menu.sprite", spriteUi(new int[][] {{240, 320, -120, -160, 240, 320, 0, 0}}, false));
        png("ui/menu.png", 240, 320);
        // One 64x20 module. Action 0 shows frames 0, 1 and 2 for 2 ticks each; action 1 shows
        // frames 1 and 2 for 3 ticks each.
        write("ui/menuEffect.sprite", spriteWrite(new int[] {0, 0, 64, 20},
            new int[][][] {spriteFrame(0, 64, 20), spriteFrame(0, 64, 20), spriteFrame(0, 64, 20)},
            new int[][] {{0, 2, 1, 2, 2, 2}, {1, 3, 2, 3}}));
        png("ui/menuEffect.png", 64, 20);

        // battle command wheel: 0-5 the selected command, 6-17 turning to it, 18 the status bar (points: hp bar, mount)
        int[][][] fightFrames = new int[19][][];
        int[][] fightActions = new int[19][];
        for (int i = 0; i < 18; i++) {
            fightFrames[i] = spriteFrame(0, 120, 120);
            // Actions 0-5 hold frame i for 4 ticks. A turning action shows its own frame, then the
            // command it lands on: action 13 shows frame 13, then frame 1 (13 % 6).
            fightActions[i] = i < 6 ? new int[] {i, 4} : new int[] {i, 2, i % 6, 2};
        }
        // Frame 18 uses module 1, the 240x60 bar, with one rect and two points.
        fightFrames[18] = new int[][] {{-120, -60, 240, 60}, {1, -120, -60}, {-120, -60, 240, 60}, {-100, -40, 100, -30}};
        fightActions[18] = new int[] {18, 4};
        write("ui/fightUI.sprite", spriteWrite(new int[] {0, 0, 120, 120, 0, 0, 240, 60}, fightFrames, fightActions));
        png("ui/fightUI.png", 240, 120);

        // floating battle number: one 1x1 place where BattleScreen draws the number, rising
        int[][][] rise = new int[6][][];
        for (int i = 0; i < rise.length; i++) {
            // Frame i is drawn 3i pixels higher, so over frames 0-5 the number rises 15 pixels, at
            // 2 ticks per frame.
            rise[i] = new int[][] {{0, -3 * i, 1, 1}, {0, 0, -3 * i}, {}, {0, -3 * i}};
        }
        write("ui/numberSpeci.sprite", spriteWrite(new int[] {0, 0, 1, 1}, rise, new int[][] {{0, 2, 1, 2, 2, 2, 3, 2, 4, 2, 5, 2}}));

        // grid highlight (BasePanel, png figSelect) and battle target mark (BattleScreen, png selectlv)
        write("ui/figSelect.sprite", spriteUi(new int[][] {{24, 24, -12, -12, 24, 24, 0, 0}}, false));
        png("ui/figSelect.png", 24, 24);
        png("ui/selectlv.png", 24, 24);

        // nopage/fh.sprite (Unit overlay) and /mingguai.sprite (Monster) are written by maps()
        spriteModes();
    }

    /**
     * A .sprite file (layout in AnimatedSprite): modules {x, y, w, h ...}; frames {bounds, parts {module, dx, dy ...},
     * rects {x, y, w, h ...}, points {x, y ...}}; actions {frame, ticks ...}.
     */
    private static byte[] spriteWrite(int[] modules, int[][][] frames, int[][] actions) throws IOException {
        Out o = new Out();
        // The module count is the number of values / 4, so the values must come in whole groups of
        // 4.
        o.writeShort(modules.length / 4);
        for (int v : modules) {
            o.writeShort(v);
        }
        o.writeShort(frames.length);
        // These are the values per entry of parts, rects and points. Each list is written as its
        // entry count and then its values, so its length must be a whole multiple. The 4 bounds
        // values go first, with no count.
        int[] sizes = {3, 4, 2};
        for (int[][] f : frames) {
            for (int v : f[0]) {
                o.writeShort(v);
            }
            for (int k = 1; k < 4; k++) {
                o.writeShort(f[k].length / sizes[k - 1]);
                for (int v : f[k]) {
                    o.writeShort(v);
                }
            }
        }
        o.writeShort(actions.length);
        for (int[] a : actions) {
            // An action is a list of (frame, ticks) pairs, counted as pairs.
            o.writeShort(a.length / 2);
            for (int v : a) {
                o.writeShort(v);
            }
        }
        return o.bytes();
    }

    /** A frame showing module m (w x h) centred, with no rects and one point at the centre. */
    private static int[][] spriteFrame(int m, int w, int h) {
        // For 64x20 this gives bounds (-32, -10, 64, 20), with the module drawn at the same
        // corner.
        return new int[][] {{-w / 2, -h / 2, w, h}, {m, -w / 2, -h / 2}, {}, {0, 0}};
    }

    /**
     * A UI sprite: action i shows frame i; frame i is module i (w x h, cut at the png's top left) centred on the
     * position (or from its top left corner). defs[i] = {w, h, rects, points}: 1 rect and 1 point (8 values) or
     * 4 rects and 2 points (22 values).
     */
    private static byte[] spriteUi(int[][] defs, boolean topLeft) throws IOException {
        // Module x and y stay 0, so every module is cut from the png's top left corner. The png
        // must be at least as large as the largest def.
        int[] modules = new int[defs.length * 4];
        int[][][] frames = new int[defs.length][][];
        int[][] actions = new int[defs.length][];
        for (int i = 0; i < defs.length; i++) {
            int[] d = defs[i];
            int w = d[0], h = d[1];
            int x = topLeft ? 0 : -w / 2, y = topLeft ? 0 : -h / 2;
            modules[i * 4 + 2] = w;
            modules[i * 4 + 3] = h;
            // Any length other than 8 is read as 4 rects and 2 points. copyOfRange pads a shorter
            // def with zeros.
            int rects = d.length == 8 ? 1 : 4;
            int points = d.length == 8 ? 1 : 2;
            frames[i] = new int[][] {{x, y, w, h}, {i, x, y},
                java.util.Arrays.copyOfRange(d, 2, 2 + rects * 4), java.util.Arrays.copyOfRange(d, 2 + rects * 4, 2 + rects * 4 + points * 2)};
            // Action i holds frame i for 4 ticks.
            actions[i] = new int[] {i, 4};
        }
        return spriteWrite(modules, frames, actions);
    }

    /**
     * SpriteBank models (/res/nopage/mode.bin): short n, short images, n x (short id, short size), the entries.
     * Entry: byte animIndex, short sprite (/res/mode/N.bin), short image (/res/mode/N.png), byte actionType,
     * 9 x byte action of states 0-8, bool has walk table, [8 x byte action per direction (down, up, left, right) x
     * (stand, walk)], byte defaultAction, byte placement, bool flying (the last two read by SpriteBank.getEffect).
     * Ids: 0-20 characters (0-9 heroes and NPCs: 2 and 3 the NPCs; 10-20 monsters), 21-136 effects and icons,
     * 137 the flying mount. Images: 0 effects, 1 heroes, 2 and 3 the NPCs, 4 monsters, 5 mount.
     */
    private static void spriteModes() throws IOException {
        // 1.bin, a character: modules = 4 directions (down, up, left, right); frames 0-3 stand in each direction
        // (rect 0 the body), 4 a pose without rect, 5 the hit (rect 0); points 0 feet, 1 top, 2 side, 3 head
        int[][][] body = new int[6][][];
        for (int i = 0; i < 6; i++) {
            // The bounds put the feet at the position, with the body 40 high. Frames 0-3 show
            // modules 0-3, frames 4 and 5 show module 0, and frame 4 has no rect.
            body[i] = new int[][] {{-12, -40, 24, 40}, {i < 4 ? i : 0, -12, -40}, i == 4 ? new int[0] : new int[] {-12, -40, 24, 40},
                {0, 0, 0, -40, 12, 0, 0, -44}};
        }
        // The modules sit side by side at x 0, 24, 48 and 72, so the character png is 96x40.
        // Actions 0-7 are stand and walk for each direction. Action 8 plays the pose, then stands;
        // action 9 plays pose, hit, pose.
        write("mode/1.bin", spriteWrite(new int[] {0, 0, 24, 40, 24, 0, 24, 40, 48, 0, 24, 40, 72, 0, 24, 40}, body,
            new int[][] {{0, 4}, {0, 3}, {1, 4}, {1, 3}, {2, 4}, {2, 3}, {3, 4}, {3, 3}, {4, 3, 0, 3}, {4, 3, 5, 2, 4, 3}}));
        // 2.bin, an effect or icon: action 0 idle, 1 plays once with the hit (rect 0) in the middle
        int[][] still = {{-16, -16, 32, 32}, {0, -16, -16}, {}, {0, 0, 0, 0, 0, 0, 0, 0}};
        int[][] hit = {{-16, -16, 32, 32}, {0, -16, -16}, {-16, -16, 32, 32}, {0, 0, 0, 0, 0, 0, 0, 0}};
        // Action 1 shows the idle frame, then the hit frame for 2 ticks, then idle again.
        write("mode/2.bin", spriteWrite(new int[] {0, 0, 32, 32}, new int[][][] {still, hit}, new int[][] {{0, 4}, {0, 3, 1, 2, 0, 3}}));
        png("mode/0.png", 32, 32);
        // mode.bin names 6 images, and these calls together with mode/0.png give 0 to 5.
        for (int i = 1; i <= 5; i++) {
            png("mode/" + i + ".png", 96, 40);
        }
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        java.util.List<byte[]> blobs = new java.util.ArrayList<>();
        for (int id = 0; id <= 137; id++) {
            // 137 is built as a character too, so it gets the walk table.
            boolean character = id <= 20 || id == 137;
            Out o = new Out();
            o.writeByte(0);
            // Characters use mode/1.bin and everything else uses mode/2.bin.
            o.writeShort(character ? 1 : 2);
            // For the image, 137 takes 5, ids 2 and 3 take their own number, other ids under 10
            // take 1, monsters 10-20 take 4, and effects take 0. For example, id 7 gives 1, id 15
            // gives 4 and id 50 gives 0.
            o.writeShort(id == 137 ? 5 : id == 2 || id == 3 ? id : id < 10 ? 1 : character ? 4 : 0);
            // Action type 2 for monsters, 1 for the other characters and 0 for effects.
            o.writeByte(!character ? 0 : id >= 10 && id <= 20 ? 2 : 1);
            // states 0 idle, 1 guard, 2 hurt (effects: none, they end), 3 after hurt, 4 attack, 5 cast, 6-7 acts, 8 idle
            o.write(character ? new byte[] {0, 0, 8, 0, 9, 9, 9, 9, 0} : new byte[] {0, 0, -1, 0, 1, 1, 1, 1, 0});
            // For characters, hurt maps to action 8, and attack, cast and the acts map to 9, the
            // action that holds the hit frame. Effects use action 1 of 2.bin and -1 for hurt.
            o.writeBoolean(character);
            if (character) {
                // Bytes 0-7 in order (down stand, down walk, up stand and so on) match actions 0-7
                // of 1.bin.
                o.write(new byte[] {0, 1, 2, 3, 4, 5, 6, 7});
            }
            o.writeByte(8);
            o.writeByte(0);
            o.writeBoolean(false);
            ids.add(id);
            blobs.add(o.bytes());
        }
        Out mode = new Out();
        mode.writeShort(ids.size());
        // The image count, matching mode/0.png to mode/5.png.
        mode.writeShort(6);
        for (int i = 0; i < ids.size(); i++) {
            mode.writeShort(ids.get(i));
            mode.writeShort(blobs.get(i).length);
        }
        for (byte[] b : blobs) {
            mode.write(b);
        }
        write("nopage/mode.bin", mode.bytes());
    }

    // ---- script archives juqing / miss / boss ----
    static void scripts() throws IOException {
        // speech portraits /res/nopage/h<n>.png (SpeechBox): 1 the hero, 2 the village chief
        png("nopage/h1.png", 64, 80);
        png("nopage/h2.png", 64, 80);
        write("script/juqing.bin", scriptArchive("tools/juqing.txt"));
        write("script/miss.bin", scriptArchive("tools/miss.txt"));
        write("script/boss.bin", scriptArchive("tools/boss.txt"));
    }

    /**
     * Compiles a script source (see tools/juqing.txt) into an archive of blobs:
     * byte F; F x function (short id, byte params, short K, K nodes); short M; M nodes.
     * No line numbers are written: config saveScript is false.
     */
    static byte[] scriptArchive(String path) throws IOException {
        java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(path), java.nio.charset.StandardCharsets.UTF_8);
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        java.util.List<byte[]> blobs = new java.util.ArrayList<>();
        java.util.List<Object[]> top = null, nodes = null;
        java.util.Map<String, Integer> topVars = null, vars = null;
        java.util.ArrayDeque<Integer> ifs = new java.util.ArrayDeque<>();
        Out functions = null, function = null;
        int functionCount = 0;
        for (String raw : lines) {
            String line = raw.trim();
            // Blank lines and # lines are skipped. Statements must follow a script line, because
            // no node list exists before one.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("script")) {
                if (top != null) {
                    // Starting a script closes the one before it. The last script is closed after
                    // the loop.
                    blobs.add(scriptBlob(functionCount, functions, top));
                }
                ids.add(Integer.parseInt(words[1]));
                top = nodes = new java.util.ArrayList<>();
                topVars = vars = new java.util.HashMap<>();
                functions = new Out();
                functionCount = 0;
            } else if (words[0].equals("function")) {
                // function ID [parameter names]: the parameters take the first local slots
                function = new Out();
                function.writeShort(Integer.parseInt(words[1]));
                // The parameter count is one byte. Parameters take slots from 0, and var
                // declarations in the function follow them.
                function.writeByte(words.length - 2);
                nodes = new java.util.ArrayList<>();
                // A function gets its own names, so top-level variables are not visible inside it.
                vars = new java.util.HashMap<>();
                for (int i = 2; i < words.length; i++) {
                    vars.put(words[i], i - 2);
                }
            } else if (words[0].equals("endfunction")) {
                // The node count is written after the header, once all nodes are known.
                function.writeShort(nodes.size());
                for (Object[] n : nodes) {
                    scriptWriteNode(function, n);
                }
                functions.write(function.bytes());
                functionCount++;
                // Returns to the script's top level. A function line inside a function would
                // replace the one being built.
                nodes = top;
                vars = topVars;
            } else {
                // The if stack is shared, so each if must be closed by an end within the same
                // function or top level.
                scriptStatement(scriptTokens(line), nodes, vars, ifs);
            }
        }
        blobs.add(scriptBlob(functionCount, functions, top));
        int[] idArray = new int[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = ids.get(i);
        }
        return archive(idArray, blobs.toArray(new byte[0][]));
    }

    private static byte[] scriptBlob(int functionCount, Out functions, java.util.List<Object[]> top) throws IOException {
        Out o = new Out();
        // The function count is one byte, so a script can have at most 255 functions.
        o.writeByte(functionCount);
        o.write(functions.bytes());
        o.writeShort(top.size());
        for (Object[] n : top) {
            scriptWriteNode(o, n);
        }
        return o.bytes();
    }

    /** A node: {type, value, ScriptValue bytes, expression bytes (List<byte[]>), children (List<Object[]>)}. */
    private static Object[] scriptNode(int type, int value) {
        // value (n[1]) holds the command id for a call, and the jump target for if and else.
        return new Object[] {type, value, null, new java.util.ArrayList<byte[]>(), new java.util.ArrayList<Object[]>()};
    }

    /** Node: byte type; 0/4/5 short value, 2/3 ScriptValue; 5 and 6 end there; then the sections. */
    @SuppressWarnings("unchecked")
    private static void scriptWriteNode(Out o, Object[] n) throws IOException {
        int type = (Integer) n[0];
        o.writeByte(type);
        // Type 0 is if, 1 return, 2 declares a variable, 3 assigns one, 4 is a call and 5 is else.
        if (type == 0 || type == 4 || type == 5) {
            o.writeShort((Integer) n[1]);
        } else if (type == 2 || type == 3) {
            o.write((byte[]) n[2]);
        }
        // An else node carries no expressions or children.
        if (type == 5 || type == 6) {
            return;
        }
        java.util.List<byte[]> exprs = (java.util.List<byte[]>) n[3];
        // The expression and child counts are single bytes.
        o.writeByte(exprs.size());
        for (byte[] e : exprs) {
            o.write(e);
        }
        java.util.List<Object[]> children = (java.util.List<Object[]>) n[4];
        o.writeByte(children.size());
        for (Object[] c : children) {
            scriptWriteNode(o, c);
        }
    }

    /** if EXPR / else / end, var NAME [= EXPR], NAME = EXPR, return [EXPR], command(args). */
    @SuppressWarnings("unchecked")
    private static void scriptStatement(java.util.List<String> t, java.util.List<Object[]> nodes,
            java.util.Map<String, Integer> vars, java.util.ArrayDeque<Integer> ifs) throws IOException {
        String w = t.get(0);
        int[] p = {1};
        Object[] n;
        if (w.equals("if")) {
            n = scriptNode(0, 0);
            ((java.util.List<byte[]>) n[3]).add(scriptExpr(t, p, n, vars));
            // Its jump target is filled in later by the matching else or end.
            ifs.push(nodes.size());
            nodes.add(n);
        } else if (w.equals("else")) {
            nodes.add(scriptNode(5, 0));
            // The if jumps to the node after the else, and the else then waits for end. With the
            // if at 0, a at 1, the else at 2 and b at 3, the if gets 3 and the else gets 4.
            nodes.get(ifs.pop())[1] = nodes.size();
            ifs.push(nodes.size() - 1);
        } else if (w.equals("end")) {
            nodes.get(ifs.pop())[1] = nodes.size();
        } else if (w.equals("return")) {
            n = scriptNode(1, 0);
            if (t.size() > 1) {
                ((java.util.List<byte[]>) n[3]).add(scriptExpr(t, p, n, vars));
            }
            nodes.add(n);
        } else if (w.equals("var") || t.size() > 1 && t.get(1).equals("=")) {
            boolean declare = w.equals("var");
            String name = t.get(declare ? 1 : 0);
            if (declare) {
                // A new name takes slot vars.size(), which comes after the parameters and the
                // earlier vars.
                vars.put(name, vars.size());
            }
            n = scriptNode(declare ? 2 : 3, 0);
            Out v = new Out();
            v.writeByte(1);
            // An assignment needs a name declared earlier or a parameter, because an unknown name
            // has no slot.
            v.writeShort(vars.get(name));
            v.writeByte(0);
            n[2] = v.bytes();
            // Skips "var NAME =" or "NAME =" to reach the expression. "var NAME" on its own has no
            // expression.
            p[0] = declare ? 3 : 2;
            if (p[0] < t.size()) {
                ((java.util.List<byte[]>) n[3]).add(scriptExpr(t, p, n, vars));
            }
            nodes.add(n);
        } else {
            // Anything else is a call of the form NAME ( args ), so the arguments start at token
            // 2.
            p[0] = 2;
            nodes.add(scriptCall(w, t, p, vars));
        }
    }

    /** name ( args ) with p just after "(": a call node (type 4), p left after ")". */
    @SuppressWarnings("unchecked")
    private static Object[] scriptCall(String name, java.util.List<String> t, int[] p, java.util.Map<String, Integer> vars) throws IOException {
        Object[] n = scriptNode(4, scriptCommand(name));
        // A ")" must close the call's argument list.
        while (!t.get(p[0]).equals(")")) {
            ((java.util.List<byte[]>) n[3]).add(scriptExpr(t, p, n, vars));
            if (t.get(p[0]).equals(",")) {
                p[0]++;
            }
        }
        // Steps past the ")".
        p[0]++;
        return n;
    }

    /** One expression up to "," or ")" at depth 0: byte count; count x ScriptValue (ScriptValue.read). */
    @SuppressWarnings("unchecked")
    private static byte[] scriptExpr(java.util.List<String> t, int[] p, Object[] owner, java.util.Map<String, Integer> vars) throws IOException {
        Out o = new Out();
        int count = 0, depth = 0;
        String prev = null;
        while (p[0] < t.size()) {
            String s = t.get(p[0]);
            // A "," or ")" ends the expression only outside parentheses.
            if (depth == 0 && (s.equals(",") || s.equals(")"))) {
                break;
            }
            p[0]++;
            int op = scriptOperator(s);
            // A word followed by "(" is a call, even if the name is also a variable.
            if (!s.startsWith("\"") && op == 0 && p[0] < t.size() && t.get(p[0]).equals("(")) {
                // a call: kind 4 refers to the owner's child node
                p[0]++;
                java.util.List<Object[]> children = (java.util.List<Object[]>) owner[4];
                children.add(scriptCall(s, t, p, vars));
                o.writeByte(4);
                // The value refers to the call by its index among the owner's children.
                o.writeByte(children.size() - 1);
                // As prev, ")" makes a following "-" a minus rather than a sign.
                s = ")";
            } else if (s.startsWith("\"")) {
                o.writeByte(3);
                // The quotes are dropped, and the text is stored as a UTF string.
                o.writeUTF(s.substring(1, s.length() - 1));
            } else if (s.equals("true") || s.equals("false")) {
                o.writeByte(5);
                o.writeBoolean(s.equals("true"));
            } else if (Character.isDigit(s.charAt(0))) {
                o.writeByte(2);
                o.writeInt(Integer.parseInt(s));
            } else if (s.equals("-") && (prev == null || scriptOperator(prev) > 0 && !prev.equals(")"))
                    && Character.isDigit(t.get(p[0]).charAt(0))) {
                // a negative number
                o.writeByte(2);
                o.writeInt(-Integer.parseInt(t.get(p[0]++)));
            } else if (op > 0) {
                // depth goes up on "(" (14) and down on ")" (15).
                depth += op == 14 ? 1 : op == 15 ? -1 : 0;
                o.writeByte(0);
                o.writeByte(op);
            } else {
                // a local variable: kind 1, slot, no subscripts
                o.writeByte(1);
                // The name must be a local or parameter of the current function or script.
                o.writeShort(vars.get(s));
                o.writeByte(0);
            }
            count++;
            prev = s;
        }
        Out e = new Out();
        // The count is one byte, so an expression can hold at most 255 values.
        e.writeByte(count);
        e.write(o.bytes());
        return e.bytes();
    }

    /** Operator codes of ScriptValue kind 0, 0 when s is no operator. */
    private static int scriptOperator(String s) {
        // Codes are index + 1: "+" 1, "-" 2, ">=" 8, "(" 14, ")" 15, "==" 16. 0 means no operator.
        return java.util.Arrays.asList("+", "-", "*", "/", ">", "<", "", ">=", "<=", "!=", "!", "&&", "||", "(", ")", "==")
                .indexOf(s) + 1;
    }

    /** Command names of GameScript (200-263), BattleScreen (100-116) and ScriptCommandHandler (1-7); or a number. */
    private static int scriptCommand(String name) {
        // battleMsg and msg both give 207.
        String[] names = {
            "print", "1", "random", "2", "path", "3", "gc", "4", "getVar", "5", "setVar", "6", "addFlag", "7",
            "battleState", "100", "spawn", "101", "battleSay", "102", "battleMsg", "207",
            "say", "200", "wait", "201", "camera", "202", "addActor", "203", "move", "204", "effect", "205",
            "anim", "206", "msg", "207", "fade", "208", "actor", "210", "teleport", "211", "gotoMap", "212",
            "battle", "213", "zone", "214", "party", "215", "scrollText", "216", "get", "224", "menu", "226",
            "setLevel", "228", "addZone", "229", "quest", "231", "removeZone", "232", "give", "234", "role", "237",
            "setFlag", "241", "getFlag", "242", "save", "244", "tutorial", "255", "tip", "259", "openFly", "261",
        };
        for (int i = 0; i < names.length; i += 2) {
            if (names[i].equals(name)) {
                return Integer.parseInt(names[i + 1]);
            }
        }
        // An unlisted name must be a number, or parseInt throws.
        return Integer.parseInt(name);
    }

    /** Splits a line into strings "..", words, numbers and operators. */
    private static java.util.List<String> scriptTokens(String s) {
        java.util.List<String> t = new java.util.ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int j = i + 1;
            if (c == ' ' || c == '\t') {
                i++;
                continue;
            } else if (c == '"') {
                // A string runs to the next quote and keeps both quotes. There are no escapes.
                j = s.indexOf('"', i + 1) + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                // Letters, digits and _ make one token. Character.isLetterOrDigit counts Chinese
                // characters as letters.
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) {
                    j++;
                }
            } else if (j < s.length() && java.util.Arrays.asList("==", "!=", ">=", "<=", "&&", "||").contains(s.substring(i, j + 1))) {
                j++;
            }
            t.add(s.substring(i, j));
            i = j;
        }
        return t;
    }

    // ---- hero, trick, buff, battle art ----
    static void battle() throws IOException {
        // attrib.bin (ResourceTable): byte n x (byte id, UTF name, UTF key);
        // byte m x (bool composite; composite: byte id, byte k x (byte id, short scale); else byte id).
        // A composite's parts get the composite's value times scale: 力量 -> 攻击, 体质 -> 生命 防御, 智力 -> 魔法.
        String[][] attribs = {
            {"力量", "liliang"}, {"敏捷", "minjie"}, {"速度", "sudu"}, {"智力", "zhili"}, {"体质", "tizhi"},
            {"本能", "benneng"}, {"攻击", "act"}, {"防御", "def"}, {"闪避", "miss"}, {"命中", "mingzhong"},
            {"暴击", "baoji"}, {"抵抗", "dikang"}, {"生命", "hp"}, {"魔法", "mp"},
        };
        Out o = new Out();
        // Attribute ids are 1-14 in this order: 力量 1, 敏捷 2, 速度 3, 智力 4, 体质 5, 本能 6, 攻击 7, 防御 8, 闪避
        // 9, 命中 10, 暴击 11, 抵抗 12, 生命 13, 魔法 14. Items and hero records use these ids.
        o.writeByte(attribs.length);
        for (int i = 0; i < attribs.length; i++) {
            o.writeByte(i + 1);
            o.writeUTF(attribs[i][0]);
            o.writeUTF(attribs[i][1]);
        }
        int[][] registry = {
            {1, 7, 2}, {2}, {3}, {4, 14, 5}, {5, 13, 10, 8, 1}, {6}, {9}, {10}, {11}, {12},
        };
        o.writeByte(registry.length);
        for (int[] r : registry) {
            o.writeBoolean(r.length > 1);
            o.writeByte(r[0]);
            if (r.length > 1) {
                // The pair count is r.length / 2: 1 for {1, 7, 2} and 2 for {5, 13, 10, 8, 1}. A
                // composite row must have odd length.
                o.writeByte(r.length / 2);
                for (int i = 1; i < r.length; i += 2) {
                    o.writeByte(r[i]);
                    o.writeShort(r[i + 1]);
                }
            }
        }
        write("nopage/attrib.bin", o.bytes());

        // trick.bin: short n; n x Skill.read. Targets (targetType): 1 enemy, 2 ally, 4 self.
        // Accuracy 1 runs to the target (melee), 2 stays (ranged); pool 0 魔法, 1 本能.
        // Scripts call ActionController: 20 attack(use act, power, sure hit, -), 29 buff(100, buff, flags, -, rounds, value).
        Object[][] skills = {
            // id, name, icon, magic, targetType, cooldown, cost, targets, accuracy, pool, tooltip, script
            {1, "攻击", 1, 0, 1, 0, 0, 1, 1, 0, "近身攻击", new Object[] {20, true, 0, false, false}},
            {2, "射击", 2, 0, 1, 0, 0, 1, 2, 0, "远程攻击", new Object[] {20, true, 0, false, false}},
            {3, "火球术", 3, 1, 1, 0, 8, 1, 2, 0, "消耗魔法，火焰伤害", new Object[] {20, true, 20, false, false}},
            {4, "狂暴斩", 4, 0, 1, 2, 5, 1, 1, 1, "消耗本能，必中的重击", new Object[] {20, true, 40, true, false}},
            {6, "回春术", 5, 1, 6, 1, 6, 1, 2, 0, "每回合恢复一成生命", new Object[] {29, 100, 1, 0, false, 3, 10}},
            // potions (item skill; an item without one falls back to 82), pool 2: none, so using one costs nothing.
            // 21 restores hp(value, -, percent, base), 30 restores mp(value, percent, base)
            {82, "魔法药水", 12, 0, 6, 0, 0, 1, 2, 2, "恢复魔法", new Object[] {30, 30, false, 0}},
            {83, "生命药水", 11, 0, 6, 0, 0, 1, 2, 2, "恢复生命", new Object[] {21, 50, 0, false, 0}},
        };
        o = new Out();
        // 7 skills plus the 18 barriers written below. Keep 18 equal to 6 kinds × 3 levels.
        o.writeShort(skills.length + 18);
        for (Object[] s : skills) {
            battleSkill(o, s);
        }
        // barriers (Barrier, BarrierScreen): 6 kinds x 3 levels, ids 59-76, passive: 27 adds a status effect when
        // worn (type 12 heals value% of hp each round; type 1 adds amount to attribute value: 抵抗 智力 力量 体质 敏捷)
        String[] barriers = {"生命结界", "抵抗结界", "智力结界", "力量结界", "体质结界", "敏捷结界"};
        // Ids from attrib.bin: 抵抗 12, 智力 4, 力量 1, 体质 5, 敏捷 2. Index 0 is unused, because 生命 heals
        // instead.
        int[] barrierAttr = {0, 12, 4, 1, 5, 2};
        for (int t = 0; t < 6; t++) {
            for (int l = 1; l <= 3; l++) {
                // 生命 heals 3, 6 or 10 percent, 抵抗 adds 2, 4 or 6, and the rest add 10, 20 or 30.
                int gain = t == 0 ? new int[] {3, 6, 10}[l - 1] : t == 1 ? 2 * l : 10 * l;
                // Ids run from 59 for 生命 level 1 to 76 for 敏捷 level 3.
                battleSkill(o, new Object[] {59 + t * 3 + l - 1, barriers[t], 0, 0, 4, 0, 0, 1, 2, 0, "",
                    t == 0 ? new Object[] {27, 12, gain, 0, 0} : new Object[] {27, 1, barrierAttr[t], 1, gain}});
            }
        }
        write("nopage/trick.bin", o.bytes());

        // buff.bin: short n; n x Buff.read: short id, short icon, byte type, int value, int mode, byte stack,
        // bool frozen, short animation, short sprite, short guard id. Type 12 heals value% of hp each round.
        o = new Out();
        o.writeShort(1);
        // Buff id 1, the one that 回春术 (skill 6) applies for 3 rounds with value 10.
        o.writeShort(1);
        o.writeShort(5);
        o.writeByte(12);
        o.writeInt(10);
        o.writeInt(0);
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(0);
        write("nopage/buff.bin", o.bytes());

        // hero.bin: archive of Character.readTemplate records. 0 warrior, 1 archer, 2 mage (Unit characterId),
        // 3 狂战士, 4 神射手, 5 魔导师 (job change: base + 3), 10 monster, 11 apprentice.
        // Hero record: byte 0, byte class (portrait), short sprite, short class, 2 bytes, byte immunity flags,
        // attributes, equipment slots (part mask, byte group), learned skills (short id, byte level).
        // Attributes: id (attrib.bin), value at level 1, growth per level.
        int[][] stats = {
            {12, 2, 6, 1, 8, 1, 4, 1, 10, 2, 20, 0, 8, 1, 4, 1, 3, 0, 5, 0, 5, 0, 3, 0, 60, 10, 10, 2},
            {8, 1, 12, 2, 12, 1, 6, 1, 7, 1, 20, 0, 10, 1, 3, 1, 8, 0, 10, 0, 8, 0, 3, 0, 50, 8, 15, 3},
            {5, 1, 7, 1, 9, 1, 14, 2, 6, 1, 20, 0, 6, 1, 2, 1, 4, 0, 5, 0, 3, 0, 8, 0, 40, 6, 30, 5},
        };
        // Pairs of skill id and level. The warrior learns 3 and 4 at level 1 and 6 at level 3.
        int[][] learned = {{3, 1, 4, 1, 6, 3}, {4, 1, 6, 5}, {3, 1, 6, 1}};
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        java.util.List<byte[]> records = new java.util.ArrayList<>();
        for (int advanced = 0; advanced <= 1; advanced++) {
            for (int c = 0; c < 3; c++) {
                o = new Out();
                o.writeByte(0);
                o.writeByte(c + 1);
                // Sprite 1-3 for the base classes, and 4-6 for the advanced ones.
                o.writeShort(c + 1 + advanced * 3);
                o.writeShort(c + 1);
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(0);
                // Advanced classes get double values and growth, so 力量 12 (+2) becomes 24 (+4).
                // Growth is a byte, so the doubled growth must stay within -128 to 127.
                battleAttributes(o, stats[c], advanced == 1 ? 2 : 1);
                // Slot masks per class: warrior 2, 16, 128, 1024; archer 4, 32, 256, 2048; mage 8,
                // 64, 512, 4096; 8192 and 16384 for all. The item parts in items() use the same
                // bits.
                int[] parts = {2 << c, 16 << c, 128 << c, 1024 << c, 8192, 16384};
                o.writeByte(parts.length);
                for (int part : parts) {
                    o.writeShort(part);
                    o.writeByte(0);
                }
                o.writeByte(learned[c].length / 2);
                for (int i = 0; i < learned[c].length; i += 2) {
                    o.writeShort(learned[c][i]);
                    o.writeByte(learned[c][i + 1]);
                }
                // Template ids are 0-2 for the base classes and 3-5 for the advanced ones. A job
                // change goes to base + 3.
                ids.add(c + advanced * 3);
                records.add(o.bytes());
            }
        }
        // monster record: byte 2, byte 0, short sprite, short name (namelib 怪物), byte immunity flags,
        // attributes, drops, no skills. Drops: 0 item (id, count, percent), 1 gold, 2 exp, 4 one of k items (percent last).
        o = new Out();
        o.writeByte(2);
        o.writeByte(0);
        // Sprite 20, one of the monster models 10-20 in mode.bin.
        o.writeShort(20);
        // namelib 5 is 怪物.
        o.writeShort(5);
        o.writeByte(0);
        battleAttributes(o, new int[] {6, 1, 4, 1, 6, 1, 2, 0, 4, 1, 0, 0, 6, 2, 2, 1, 3, 0, 0, 0, 3, 0, 0, 0, 20, 8, 0, 0}, 1);
        // Four drops follow.
        o.writeByte(4);
        o.writeByte(0);
        o.writeShort(177);
        o.writeShort(1);
        o.writeShort(50);
        o.writeByte(1);
        o.writeShort(5);
        o.writeShort(1);
        o.writeByte(2);
        o.writeShort(40);
        o.writeShort(0);
        o.writeByte(4);
        // Kind 4's item count is an int, unlike the short fields around it.
        o.writeInt(2);
        o.writeShort(41);
        o.writeShort(42);
        o.writeShort(20);
        // No skills.
        o.writeByte(0);
        ids.add(10);
        records.add(o.bytes());
        // 11 the chief's apprentice (boss.bin 1 spawns him on our side): byte 1, byte class, short sprite, 2 bytes,
        // short name (namelib 学徒), byte immunity flags, attributes (a sure aim, too little 魔法 for 火球术), no slots, skills
        o = new Out();
        o.writeByte(1);
        o.writeByte(2);
        o.writeShort(2);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(7);
        o.writeByte(0);
        // 命中 is 100 and 魔法 is 4, below the 8 that 火球术 costs.
        battleAttributes(o, new int[] {6, 1, 10, 1, 10, 1, 0, 0, 6, 1, 20, 0, 8, 1, 3, 1, 5, 0, 100, 0, 3, 0, 3, 0, 40, 8, 4, 0}, 1);
        // No equipment slots.
        o.writeByte(0);
        // One skill: 3, 火球术, at level 1.
        o.writeByte(1);
        o.writeShort(3);
        o.writeByte(1);
        ids.add(11);
        records.add(o.bytes());
        int[] idArray = new int[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = ids.get(i);
        }
        write("nopage/hero.bin", archive(idArray, records.toArray(new byte[0][])));

        // battle art
        png("fight1.png", 240, 320);
        for (int i = 1; i <= 4; i++) {
            png("ui/fignum" + i + ".png", 12 * 8, 10);
        }
        png("ui/wrod.png", 40, 2 * 14);
        png("ui/playerUI.png", 240, 48);
        png("ui/head.png", 3 * 40, 40);
        png("ui/anger.png", 8, 36);
        png("ui/fighthp.png", 100, 6);
        png("ui/fightex.png", 100, 6);
        png("ui/hpstate.png", 120, 8);
        png("ui/fly.png", 16, 16);
    }

    /** One Skill.read record; the script is one call node (byte 0, short 1, node). */
    private static void battleSkill(Out o, Object[] s) throws IOException {
        o.writeShort((Integer) s[0]);
        o.writeUTF((String) s[1]);
        o.writeShort((Integer) s[2]);
        o.writeByte((Integer) s[3]);
        o.writeByte(1);
        o.writeByte((Integer) s[4]);
        o.writeByte((Integer) s[5]);
        o.writeShort((Integer) s[6]);
        o.writeShort(0);
        o.writeByte((Integer) s[7]);
        o.writeByte(-1);
        o.writeByte((Integer) s[8]);
        Object[] call = (Object[]) s[11];
        Out script = new Out();
        // The script is a top level of one call node. Each argument is a one-value expression:
        // kind 5 for a boolean, kind 2 for an int.
        script.writeByte(0);
        script.writeShort(1);
        script.writeByte(4);
        script.writeShort((Integer) call[0]);
        // The argument count is one byte.
        script.writeByte(call.length - 1);
        for (int i = 1; i < call.length; i++) {
            script.writeByte(1);
            if (call[i] instanceof Boolean) {
                script.writeByte(5);
                script.writeBoolean((Boolean) call[i]);
            } else {
                script.writeByte(2);
                script.writeInt((Integer) call[i]);
            }
        }
        // No child nodes.
        script.writeByte(0);
        byte[] bytes = script.bytes();
        // The script is prefixed by its length in bytes.
        o.writeShort(bytes.length);
        o.write(bytes);
        o.writeByte(0);
        o.writeByte(0);
        // The tooltip (s[10]) is written before the pool (s[9]), so the array order differs from
        // the file order.
        o.writeUTF((String) s[10]);
        o.writeByte((Integer) s[9]);
    }

    /** byte 14 x (byte attribute id, int value, byte growth); advanced classes get mul times as much. */
    private static void battleAttributes(Out o, int[] v, int mul) throws IOException {
        o.writeByte(v.length / 2);
        for (int i = 0; i < v.length; i += 2) {
            o.writeByte(i / 2 + 1);
            o.writeInt(v[i] * mul);
            o.writeByte(v[i + 1] * mul);
        }
    }

    // ---- item, shoplist, item art ----
    static void items() throws IOException {
        // item.bin: short n; n x ItemInfo.readFields. page: 2 equipment, 4 consumable, 8 gem, 16 quest item;
        // part: equipment slot mask (weapons 2/4/8, armour 16..4096, accessories 8192/16384);
        // flags: 1 may be dropped, 2 may be sold; quality picks notch<quality>.png (4 = set piece)
        Out o = new Out();
        Object[][] items = {
            // id, name, icon, price, level, attributes, skill, stack, page, part, flags, tooltip, quality[, battleFlag]
            {1, "铁剑", 1, 100, 1, new Object[] {"act", 10}, 0, 0, 2, 2, 3, "普通的铁剑", 1},
            {2, "短刀", 2, 100, 1, new Object[] {"act", 8, "minjie", 2}, 0, 0, 2, 4, 3, "轻便的短刀", 1},
            {3, "木杖", 3, 100, 1, new Object[] {"act", 6, "zhili", 3}, 0, 0, 2, 8, 3, "法师的木杖", 1},
            {9, "钢剑", 20, 300, 5, new Object[] {"act", 18}, 0, 0, 2, 2, 3, "锋利的钢剑", 1},
            {4, "布衣", 4, 80, 1, new Object[] {"def", 5}, 0, 0, 2, 16, 3, "粗布衣服", 1},
            {5, "皮甲", 5, 80, 1, new Object[] {"def", 6}, 0, 0, 2, 32, 3, "结实的皮甲", 1},
            {6, "法袍", 6, 80, 1, new Object[] {"def", 4, "mp", 20}, 0, 0, 2, 64, 3, "绣着符文的法袍", 1},
            {7, "护身符", 7, 150, 5, new Object[] {"hp", 30}, 0, 0, 2, 8192, 3, "保佑平安", 2},
            {8, "铜戒指", 8, 150, 5, new Object[] {"baoji", 2}, 0, 0, 2, 16384, 3, "", 2},
            {41, "红宝石", 9, 200, 1, new Object[] {"act", 5}, 0, 20, 8, 0, 3, "镶嵌后提高攻击", 1},
            {42, "蓝宝石", 10, 200, 1, new Object[] {"def", 5}, 0, 20, 8, 0, 3, "镶嵌后提高防御", 1},
            {177, "生命药水", 11, 20, 1, new Object[0], 83, 20, 4, 0, 3, "恢复生命", 0},
            {180, "魔法药水", 12, 20, 1, new Object[0], 0, 20, 4, 0, 3, "恢复魔法", 0},
            // usable on the map only (battleFlag 1): 使用 adds its attributes to the member for good
            {181, "力量药水", 21, 50, 1, new Object[] {"liliang", 1}, 0, 20, 4, 0, 3, "永久提高力量", 0, 1},
            {200, "村长的信", 13, 0, 1, new Object[0], 0, 0, 16, 0, 0, "交给东边森林的守林人", 0},
            {201, "草药", 22, 0, 1, new Object[0], 0, 0, 16, 0, 0, "池塘边采的草药", 0},
            // the hero's ultimate set (SetEquipTable.ultimateItemIds[0]), level 30; its first four are quality 4
            // (the level-30 set of SetEquipTable.autoEquipSet, bonuses for 2 to 4 pieces)
            {10, "烈焰剑", 14, 3000, 30, new Object[] {"act", 60}, 0, 0, 2, 2, 3, "烈焰套装", 4},
            {40, "烈焰盔", 15, 2000, 30, new Object[] {"def", 20}, 0, 0, 2, 16, 3, "烈焰套装", 4},
            {70, "烈焰甲", 16, 2500, 30, new Object[] {"def", 30, "hp", 100}, 0, 0, 2, 128, 3, "烈焰套装", 4},
            {100, "烈焰靴", 17, 2000, 30, new Object[] {"def", 15, "miss", 3}, 0, 0, 2, 1024, 3, "烈焰套装", 4},
            {134, "烈焰护符", 18, 2000, 30, new Object[] {"hp", 150}, 0, 0, 2, 8192, 3, "烈焰套装", 3},
            {150, "烈焰戒", 19, 2000, 30, new Object[] {"baoji", 5}, 0, 0, 2, 16384, 3, "烈焰套装", 3},
        };
        o.writeShort(items.length);
        for (Object[] it : items) {
            itemWrite(o, it);
        }
        write("nopage/item.bin", o.bytes());

        // shoplist.bin (ItemTableLoader): byte shops; each: byte shop type (ShopScreen level), short n,
        // n x (short item id, byte quest counter 1-4 or 0, short completion needed)
        int[][][] shops = {
            {{1}, {1, 0, 0}, {9, 0, 0}, {2, 0, 0}, {3, 0, 0}, {10, 1, 100}},
            {{2}, {177, 0, 0}, {180, 0, 0}, {181, 0, 0}, {41, 0, 0}, {42, 0, 0}},
            {{3}, {4, 0, 0}, {5, 0, 0}, {6, 0, 0}, {40, 1, 100}, {70, 1, 100}, {100, 1, 100}},
            {{4}, {7, 0, 0}, {8, 0, 0}, {134, 1, 200}, {150, 1, 200}},
        };
        o = new Out();
        o.writeByte(shops.length);
        for (int[][] shop : shops) {
            // Shop types: 1 weapons, 2 potions and gems, 3 armour, 4 accessories. The merchant's
            // entries in npc.bin use these values.
            o.writeByte(shop[0][0]);
            o.writeShort(shop.length - 1);
            for (int i = 1; i < shop.length; i++) {
                o.writeShort(shop[i][0]);
                o.writeByte(shop[i][1]);
                // A nonzero counter ties the item to that quest counter and the completion given.
                // For example, 烈焰剑 needs 100 on counter 1.
                o.writeShort(shop[i][2]);
            }
        }
        write("nopage/shoplist.bin", o.bytes());

        // bag, equipment and shop art
        png("nopage/icon.png", 16 * 8, 16 * 4);
        for (int i = 0; i <= 4; i++) {
            png("nopage/notch" + i + ".png", 22, 22);
        }
        png("nopage/num3.png", 6 * 12, 8);
        png("nopage/num4.png", 7 * 12, 9);
        png("ui/shuzi4.png", 7 * 12, 10);
        png("ui/gemstone.png", 12, 12);
        png("ui/itempanel.png", 50, 2 * 18);
        png("ui/small.png", 8, 8);
        png("ui/ex.png", 48, 5);
        png("ui/playername.png", 46, 6 * 14);
        png("ui/uihead.png", 3 * 40, 40);
    }

    /** One ItemInfo.readFields record; attributes are packed as id << 24 | sign << 23 | value. */
    private static void itemWrite(Out o, Object[] it) throws IOException {
        o.writeShort((Integer) it[0]);
        o.writeUTF((String) it[1]);
        o.writeShort((Integer) it[2]);
        o.writeInt((Integer) it[3]);
        o.writeShort((Integer) it[4]);
        Object[] attrs = (Object[]) it[5];
        o.writeByte(attrs.length / 2);
        for (int i = 0; i < attrs.length; i += 2) {
            int v = (Integer) attrs[i + 1];
            // The value must stay below 2^23. "act" 10 packs to 7 << 24 | 10 = 0x0700000A, and -3
            // sets bit 23 and keeps 3.
            o.writeInt(itemAttrId((String) attrs[i]) << 24 | (v < 0 ? 1 << 23 : 0) | Math.abs(v));
        }
        o.writeShort((Integer) it[6]);
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte((Integer) it[7]);
        o.writeByte((Integer) it[8]);
        o.writeShort((Integer) it[9]);
        o.writeByte((Integer) it[10]);
        o.writeUTF((String) it[11]);
        o.writeByte((Integer) it[12]);
        // Entries without a 14th value write battleFlag 0.
        o.writeByte(it.length > 13 ? (Integer) it[13] : 0);
    }

    /** The attribute id of a key, from the attrib.bin config() wrote (byte n; n x (byte id, UTF name, UTF key)). */
    private static int itemAttrId(String key) throws IOException {
        if (!new File(RES + "nopage/attrib.bin").exists()) {
            // no attribute table yet: Character.attributeNames order, 1-based
            return java.util.Arrays.asList("liliang", "minjie", "sudu", "zhili", "tizhi", "benneng", "act", "def",
                "miss", "mingzhong", "baoji", "dikang", "hp", "mp").indexOf(key) + 1;
        }
        // Reads the file that battle() wrote. A key that is not found throws.
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(RES + "nopage/attrib.bin"));
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int id = in.readByte();
            in.readUTF();
            if (in.readUTF().equals(key)) {
                in.close();
                return id;
            }
        }
        in.close();
        throw new IOException("attrib.bin has no attribute " + key);
    }

    // ---- mapconfig, maps, npc, mission ----
    static void maps() throws IOException {
        // mapconfig.bin (MapConfig): short n; n x (short map, byte fight background, byte m, m x (short hero.bin monster, byte level))
        Out o = new Out();
        // Two maps: map 1 with background 1 and no monsters, and map 69 with background 1 and one
        // monster, template MAP_MONSTER at level 1.
        o.writeShort(2);
        o.writeShort(1);
        o.writeByte(1);
        o.writeByte(0);
        o.writeShort(69);
        o.writeByte(1);
        o.writeByte(1);
        o.writeShort(MAP_MONSTER);
        o.writeByte(1);
        write("nopage/mapconfig.bin", o.bytes());

        // map 1, the village (the opening story's gotoMap(1)); its east exit leads to map 69
        write("map/data/1.bin", mapData("village", new String[] {
            "TTTTTTTTTTTTTTTTTTTT",
            "T..................T",
            "T..HHH......HHH....T",
            "T..HHH......HHH....T",
            "T...=........=.....T",
            "T...==========.....T",
            "T........=.........T",
            "T........=.........T",
            "T........=.........T",
            "T........=.........T",
            "T........=.........T",
            "T........===========",
            "T........=..........",
            "T..f.....=......~~~T",
            "T........=......~~~T",
            "T...f....=.........T",
            "T........=.........T",
            "T..TT....=....f....T",
            "T..TT....=.........T",
            "T........=.........T",
            "T....f...=.........T",
            "T..................T",
            "T..................T",
            "TTTTTTTTTTTTTTTTTTTT",
        },
            // entrances: stageId, x, y, w, h, target map, tile x, tile y
            new int[][] {{1, 19 * 16, 11 * 16, 16, 32, 69, 1, 10}},
            // zones: id, x, y, w, h, juqing script, kind (1 once): the chief calls out the first time
            new int[][] {{1, 9 * 16, 12 * 16, 16, 16, 2, 1}},
            new int[0][]));
        // map 69, the east forest with a wandering monster; as map 69 its entrances ask "是否进入" (StoryEntrance): the
        // west exit leads back, the one below it (stage 3) stays closed while the purchase gate openJuqing is
        write("map/data/69.bin", mapData("forest", new String[] {
            "TTTTTTTTTTTTTTTTTTTTTTTT",
            "T......................T",
            "T..TT.......TT.....TT..T",
            "T..TT.......TT.....TT..T",
            "T......................T",
            "T.......f......TT......T",
            "T..............TT......T",
            "T...TT.................T",
            "T...TT.......f.........T",
            "T......................T",
            "===========............T",
            "==.....................T",
            "T..........~~~.........T",
            "=.....TT...~~~....TT...T",
            "T.....TT..........TT...T",
            "T......................T",
            "T...f.........TT.......T",
            "T.............TT.......T",
            "T......................T",
            "TTTTTTTTTTTTTTTTTTTTTTTT",
        },
            new int[][] {{2, 0, 10 * 16, 16, 32, 1, 18, 11}, {3, 0, 13 * 16, 16, 16, 1, 9, 10}},
            // the zone on the one tile before it closes it each time (juqing 69)
            new int[][] {{2, 16, 13 * 16, 16, 16, 69, 2}},
            new int[][] {{10 * 16, 8 * 16 + 14}}));
        // The colours follow the tile codes of mapData: grass, path, tree, water, house, flowers.
        mapTiles("village", new int[] {0x3c8c3c, 0xc8a870, 0x1e5a1e, 0x3060c8, 0xa04030, 0x50a050});
        mapTiles("forest", new int[] {0x2c6c2c, 0x907850, 0x144614, 0x285098, 0x804028, 0x408a40});

        // npc.bin (Unit.readUnit): the hero (slot 50), the chief who talks through juqing 2, the merchant who sells
        o = new Out();
        // Five units follow, and this count must match the calls below.
        o.writeShort(5);
        // The hero stands at tile (9, 8), which mapUnit places at (152, 142).
        mapUnit(o, 0, 50, 1, 9, 8, MAP_HERO, null, null);
        // The chief's 交谈 runs juqing 2, and 试炼 runs juqing 3.
        mapUnit(o, 1, 51, 2, 6, 12, MAP_CHIEF_MODEL, "村长：年轻人，有什么事吗？", new Object[] {0, "交谈", 2, 0, "试炼", 3});
        // These are shop types 2, 1, 3 and 4 in shoplist.bin.
        mapUnit(o, 1, 52, 3, 13, 8, MAP_MERCHANT_MODEL, "商人：路上用得着的东西，我这儿都有。",
            new Object[] {1, "买药品", 2, 1, "买武器", 1, 1, "买防具", 3, 1, "买饰品", 4});
        // the chief's apprentice (hero.bin 2), who joins the party (miss 4); the priest of the temple (job change)
        mapUnit(o, 0, 53, 7, 5, 12, 2, null, null);
        // Kind 2 is the job change, with value 0.
        mapUnit(o, 1, 54, 4, 3, 8, 4, "神官：到了三十级，就可以在神殿进阶。", new Object[] {2, "转职", 0});
        write("nopage/npc.bin", o.bytes());
        // the talk menu's head icon (Npc.getIcon) and the quest head icons (action_icon, 18x18 cells)
        mapImage("nopage/h51.png", 32, 16, 0xc0a060);
        mapImage("nopage/h52.png", 32, 16, 0x60a0c0);
        mapImage("nopage/h54.png", 32, 16, 0xe0e0e0);
        // 18 × 8 wide, which gives eight 18x18 cells.
        mapImage("nopage/action_icon.png", 18 * 8, 18, 0xffd800);
        // the hero's overlay (Unit "fh") and the wandering monster (Monster, jar root)
        write("nopage/fh.sprite", mapSprite(16, 16));
        mapImage("nopage/fh.png", 16, 16, 0xffffff);
        // "../" from RES puts the mingguai files in src/main/resources, the resources root.
        write("../mingguai.sprite", mapSprite(24, 24));
        mapImage("../mingguai.png", 24, 24, 0x803090);

        // mission.bin (QuestManager.load): short n; n x Quest.read. QuestStep 1 at the chief: beat the forest monster.
        o = new Out();
        // Four quests follow.
        o.writeShort(4);
        o.writeShort(1);
        o.writeUTF("森林的怪物");
        o.writeShort(1); // miss 1 when taken
        o.writeShort(51);
        // Quest 1 starts and ends at the chief, slot 51.
        o.writeShort(51);
        o.writeShort(2); // then quest 2 is offered
        o.writeUTF("东边的森林里出现了怪物，去把它赶走，再回来找村长。");
        // The reward is 200 gold, faction 1, 50 exp and one 177, 生命药水.
        o.writeShort(200);
        o.writeShort(1);
        o.writeShort(50);
        o.writeByte(1);
        o.writeShort(177);
        o.writeByte(1);
        o.writeByte(2); // step: beat hero.bin template MAP_MONSTER once
        o.writeShort(MAP_MONSTER);
        o.writeShort(1);
        o.writeShort(2); // miss 2 when rewarded
        o.writeByte(0);
        o.writeShort(0);
        // 2 (village): talk to the merchant (miss 3 offers quest 3), no script when taken: its detail opens
        mission(o, 2, "拜访商人", 0, 51, "去问问商人有没有需要帮忙的。", 100, 1, 30, new int[0]);
        o.writeByte(3);
        o.writeUTF("村长的口信");
        o.writeUTF("和商人谈谈");
        o.writeShort(52);
        o.writeShort(3);
        o.writeShort(4);
        o.writeByte(0);
        o.writeShort(0);
        // 3 (merchants): collect three herbs (item 201); taking it (miss 5) takes quest 4 too
        mission(o, 3, "采集草药", 5, 52, "东南边的池塘旁长着草药，采三株给商人。", 150, 2, 40, new int[] {180});
        o.writeByte(1);
        o.writeShort(201);
        o.writeShort(3);
        o.writeShort(7);
        o.writeByte(0);
        o.writeShort(0);
        // 4 (merchants): walk to the pond's south bank on map 1 (miss 6 gives the herbs)
        mission(o, 4, "池塘边", 0, 52, "去东南边的池塘边看看。", 50, 2, 10, new int[0]);
        o.writeByte(4);
        o.writeUTF("池塘边");
        o.writeShort(1);
        // Area x 240, y 240, 64 wide and 16 high covers tiles 15-18 of row 15, the row below the
        // pond on map 1.
        for (int v : new int[] {15 * 16, 15 * 16, 64, 16, 6}) {
            o.writeShort(v);
        }
        o.writeShort(7);
        o.writeByte(0);
        o.writeShort(0);
        write("nopage/mission.bin", o.bytes());
    }

    /** Quest.read up to its one step: the quest starts and ends at npc and is taken with miss script take. */
    private static void mission(Out o, int id, String title, int take, int npc, String text, int money, int faction,
            int exp, int[] rewards) throws IOException {
        o.writeShort(id);
        o.writeUTF(title);
        o.writeShort(take);
        // The quest starts and ends at the same NPC.
        o.writeShort(npc);
        o.writeShort(npc);
        // No next quest, unlike quest 1, which names quest 2.
        o.writeShort(0);
        o.writeUTF(text);
        o.writeShort(money);
        o.writeShort(faction);
        o.writeShort(exp);
        o.writeByte(rewards.length);
        for (int r : rewards) {
            o.writeShort(r);
        }
        // One step follows, written by the caller.
        o.writeByte(1);
    }

    /**
     * Template 0 is the warrior.
     */
    static final int MAP_HERO = 0; // hero.bin template of the hero
    static final int MAP_MONSTER = 10; // hero.bin template of the forest monster
    static final int MAP_CHIEF_MODEL = 2; // mode.bin models of the two NPCs
    static final int MAP_MERCHANT_MODEL = 3;

    /**
     * /res/map/data/N.bin (layout in MapConfig): tile set name, byte cols, byte rows, tiles (negative: blocked),
     * entrances, zones, monsters. Rows: '.' grass, '=' path, 'f' flowers; 'T' tree, '~' water, 'H' house block.
     */
    private static byte[] mapData(String tiles, String[] rows, int[][] entrances, int[][] zones, int[][] monsters)
            throws IOException {
        Out o = new Out();
        o.writeUTF(tiles);
        // Only the first row sets the width, so all rows must have its length. Width and height
        // are single bytes.
        o.writeByte(rows[0].length());
        o.writeByte(rows.length);
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                int t = ".=T~Hf".indexOf(c);
                // Tree, water and house get bit 7, so the signed byte reads as negative, meaning
                // blocked. 'T' (2) becomes 0x82.
                o.writeByte(t == 2 || t == 3 || t == 4 ? t | 0x80 : t);
            }
        }
        o.writeByte(entrances.length);
        for (int[] e : entrances) {
            o.writeByte(e[0]);
            // x, y, w, h and the target map as shorts, then the target tile as two bytes.
            for (int i = 1; i < 6; i++) {
                o.writeShort(e[i]);
            }
            o.writeByte(e[6]);
            o.writeByte(e[7]);
        }
        o.writeByte(zones.length);
        for (int[] z : zones) {
            for (int i = 0; i < 6; i++) {
                o.writeShort(z[i]);
            }
            o.writeByte(z[6]);
        }
        o.writeByte(monsters.length);
        for (int[] m : monsters) {
            o.writeShort(m[0]);
            o.writeShort(m[1]);
        }
        return o.bytes();
    }

    /** Tile set: 16x16 cells in a row, one colour each, a darker edge so the grid shows. */
    private static void mapTiles(String name, int[] colours) throws IOException {
        // One 16-pixel cell per colour, so a tile code is the cell index.
        BufferedImage img = new BufferedImage(16 * colours.length, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < colours.length; i++) {
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    int c = colours[i];
                    if (x == 15 || y == 15) {
                        // Halves each channel, and the mask clears the bit shifted in from the
                        // next channel. 0x3c8c3c becomes 0x1e461e.
                        c = (c >> 1) & 0x7f7f7f;
                    }
                    // Alpha 0xff makes the tiles opaque.
                    img.setRGB(i * 16 + x, y, 0xff000000 | c);
                }
            }
        }
        File f = new File(RES + "map/resource/" + name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /** A placeholder image filled with one colour. */
    private static void mapImage(String path, int w, int h, int colour) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0xff000000 | colour);
            }
        }
        File f = new File(RES + path);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /** A one-frame .sprite (AnimatedSprite layout): the whole w x h png, standing on the sprite position, box 0 = the image. */
    private static byte[] mapSprite(int w, int h) throws IOException {
        Out o = new Out();
        o.writeShort(1);
        for (int v : new int[] {0, 0, w, h}) {
            o.writeShort(v);
        }
        o.writeShort(1);
        // The bounds put the feet at the position. For 24x24 they are (-12, -24, 24, 24).
        for (int v : new int[] {-w / 2, -h, w, h}) {
            o.writeShort(v);
        }
        o.writeShort(1);
        for (int v : new int[] {0, -w / 2, -h}) {
            o.writeShort(v);
        }
        o.writeShort(1);
        for (int v : new int[] {-w / 2, -h, w, h}) {
            o.writeShort(v);
        }
        // One point at (0, 0), then one action that shows frame 0 for 1 tick.
        o.writeShort(1);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(1);
        o.writeShort(1);
        o.writeShort(0);
        o.writeShort(1);
        return o.bytes();
    }

    /**
     * One Unit.readUnit record at tile (tx, ty), standing near the bottom of the tile. Types 1/2 (Npc) add the
     * label and the talk entries: byte kind (0 juqing script, 1 shop, 2 job change), UTF text, short script / shop type.
     */
    private static void mapUnit(Out o, int type, int slot, int name, int tx, int ty, int model, String label,
            Object[] entries) throws IOException {
        o.writeByte(type);
        o.writeShort(slot);
        o.writeShort(name);
        // The centre of the tile in x and 2 pixels above its bottom in y, so tile (9, 8) gives
        // (152, 142).
        o.writeShort(tx * 16 + 8);
        o.writeShort(ty * 16 + 14);
        o.writeBoolean(true);
        o.writeShort(1);
        o.writeShort(model);
        o.writeByte(-1);
        if (type == 1 || type == 2) {
            o.writeUTF(label);
            // Entries come in threes (kind, label, value), and their count is one byte.
            o.writeByte(entries.length / 3);
            for (int i = 0; i < entries.length; i += 3) {
                o.writeByte((Integer) entries[i]);
                o.writeUTF((String) entries[i + 1]);
                o.writeShort((Integer) entries[i + 2]);
            }
        }
    }
}
