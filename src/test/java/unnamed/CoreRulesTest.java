/*
 * Checks core helpers on their own: the resource archive's lookup by id, fixed-point arithmetic
 * and atan2, and TranslatedCanvas's translation and text anchoring. Only the drawing test starts
 * the shared game. blankRight reads back pixels to find where the drawing stopped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CoreRulesTest {

    @Test
    public void archiveFindsEachEntryById() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: the entry count, then one (id, length) pair per entry, then the data in order:
        // id 7 takes the three bytes 1, 2, 3 and id 1000 takes the single byte 9.
        out.writeShort(2);
        out.writeShort(7);
        out.writeShort(3);
        out.writeShort(1000);
        out.writeShort(1);
        out.write(new byte[] {1, 2, 3, 9});

        ResourceArchive archive = new ResourceArchive();
        archive.parse(bytes.toByteArray());

        assertArrayEquals(new byte[] {1, 2, 3}, archive.getEntry(7));
        assertArrayEquals(new byte[] {9}, archive.getEntry(1000));
        // An id not in the table gives null.
        assertNull(archive.getEntry(8));
        // The stream starts at the entry's first byte.
        assertEquals(1, archive.getStream(7).readByte());
    }

    @Test
    public void fixedPointArithmetic() {
        int two = FixedMath.fromInt(2);
        assertEquals(FixedMath.fromInt(6), FixedMath.multiply(two, FixedMath.fromInt(3)));
        assertEquals(FixedMath.fromInt(4), FixedMath.divide(FixedMath.fromInt(8), two));
        assertEquals(FixedMath.fromInt(3), FixedMath.sqrt(FixedMath.fromInt(9)));
        assertEquals(5, FixedMath.abs(-5));
        // 0.9999 parses to one unit below 1.
        assertEquals(FixedMath.fromInt(1) - 1, FixedMath.parse("0.9999"));
    }

    @Test
    public void atan2GivesTheAngleInEachQuadrant() {
        int one = FixedMath.fromInt(1), pi = FixedMath.pi;
        // Arguments are (y, x); a tolerance of 20 fixed units allows for an approximation. (1, -1)
        // lies in the second quadrant, at 3π/4.
        assertEquals(pi / 4, FixedMath.atan2(one, one), 20);
        assertEquals(pi * 3 / 4, FixedMath.atan2(one, -one), 20);
        assertEquals(-pi * 3 / 4, FixedMath.atan2(-one, -one), 20);
        assertEquals(-pi / 2, FixedMath.atan2(-one, 0));
    }

    /** whether a 30x30 image is still blank from column fromX on */
    private static boolean blankRight(Image image, int fromX) {
        int[] row = new int[30];
        for (int y = 0; y < 30; y++) {
            image.getRGB(row, 0, 30, 0, y, 30, 1);
            for (int x = fromX; x < 30; x++) {
                // Alpha is masked off; any pixel that is not white counts as drawn.
                if ((row[x] & 0xFFFFFF) != 0xFFFFFF) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void drawingKeepsTheTranslationAndTheAnchor() {
        GameHarness.startGame();
        Image image = Image.createImage(30, 30);
        TranslatedCanvas canvas = new TranslatedCanvas(image);
        canvas.translate(10, 0);
        canvas.setColor(0);
        canvas.drawLine(10, 5, 20, 5);
        // After translate(10, 0), the line given from x 10 to 20 leaves every column from 11 on
        // white, so it lands at column 10 or to its left.
        assertTrue(blankRight(image, 11));

        image = Image.createImage(30, 30);
        // With a bottom-right anchor at x 20, the outlined text must end near the anchor; columns
        // from 22 on stay white.
        new TranslatedCanvas(image).drawStringWithOutline("W", 20, 25, Graphics.BOTTOM | Graphics.RIGHT, 0xFF0000, true, 0);
        assertTrue(blankRight(image, 22));
    }
}
