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
        Out() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) this.out).toByteArray();
        }
    }

    static void write(String path, byte[] data) throws IOException {
        File f = new File(RES + path);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    /** A blank (transparent) placeholder image. */
    static void png(String path, int w, int h) throws IOException {
        File f = new File(RES + path);
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
    }

    /** Archive: short n; n x (short id, short size); the blobs (ResourceArchive.parse). */
    static byte[] archive(int[] ids, byte[][] blobs) throws IOException {
        Out o = new Out();
        o.writeShort(ids.length);
        for (int i = 0; i < ids.length; i++) {
            o.writeShort(ids[i]);
            o.writeShort(blobs[i].length);
        }
        for (byte[] b : blobs) {
            o.write(b);
        }
        return o.bytes();
    }

    // ---- config.bin, attrib, tipLib, namelib, mode, UI images of the start ----
    static void config() throws IOException {
    }

    static void tables() throws IOException {
    }

    // ---- .sprite files and their placeholder png ----
    static void sprites() throws IOException {
    }

    // ---- script archives juqing / miss / boss ----
    static void scripts() throws IOException {
    }

    // ---- hero, trick, buff, battle art ----
    static void battle() throws IOException {
    }

    // ---- item, shoplist, item art ----
    static void items() throws IOException {
    }

    // ---- mapconfig, maps, npc, mission ----
    static void maps() throws IOException {
    }
}
