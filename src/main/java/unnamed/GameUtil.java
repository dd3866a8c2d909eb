/*
 * Static helpers shared across the game: building resource paths, reading resources either loose
 * from the JAR or from a packed archive, random numbers, record store saving and loading, text
 * measurement and wrapping, array resizing and image decoding. The "loadResData" config chooses
 * between loose and packed lookup throughout. loadPackedResources fills the packedNames and
 * packedData tables that packed lookups search, so it has to run before any packed read. Images
 * pass through loadImage, loadImageOpt, decodeImage and readResource, and the "readPng" config
 * adds the wrapper bytes back before decoding.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
    /**
     * Loose paths per folder index; resourceFolderPrefixes holds the packed-archive name prefixes
     * for the same indices, so the two arrays must stay aligned.
     */
    private static final String[] resourcePathPrefixes = {"/res/", "/res/ui/", "/res/map/resource/", "/res/mode/", "/res/map/data/", "/res/script/", "/res/nopage/"};
    private static final String[] resourceFolderPrefixes = {"", "ui_", "map_resource_", "mode_", "map_data_", "script_", "nopage_"};
    /**
     * Extensions indexed by the type byte passed to resourcePathFor.
     */
    private static final String[] resourceExtensions = {"png", "sprite", "bin", "mid"};
    private static final Random random = new Random();
    public static final Font defaultFont = Font.getFont(0, 0, 8);
    /**
     * Font metrics are measured once at class load; charAdvance uses the two character widths
     * below for wrapping.
     */
    public static final int fontHeight = defaultFont.getHeight();
    public static final int cjkCharWidth = defaultFont.charWidth('\u554a');
    public static final int asciiCharWidth = defaultFont.charWidth('a');
    /**
     * Parallel tables filled by loadPackedResources, holding entry k's name and bytes; both stay
     * null until it runs with loadResData set.
     */
    private static String[] packedNames;
    private static byte[][] packedData;
    /**
     * Written before and after the stored image data in decodeImage when readPng is set.
     */
    public static byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    public static byte[] pngEndChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    public static final String resourcePath(byte folder, String name, byte type) {
        return resourcePathFor(folder, name, type, GameData.hasConfig("loadResData"));
    }

    /**
     * Example: folder 1, name "use" and type 0 give "/res/ui/use.png" loose and "ui_use.png"
     * packed; type -1 leaves off the extension.
     */
    public static final String resourcePathFor(byte folder, String name, byte type, boolean packed) {
        StringBuffer path = new StringBuffer();
        path.append(packed ? resourceFolderPrefixes[folder] : resourcePathPrefixes[folder]);
        path.append(name);
        if (type != -1) {
            path.append(".");
            path.append(resourceExtensions[type]);
        }
        return path.toString();
    }

    public static final Font getFont() {
        return defaultFont;
    }

    public static final boolean rollPercent(int threshold) {
        // Picks a random scale value from 1 to 100, rolls from 0 to value*100 inclusive, and
        // succeeds when the roll is at most value*threshold. With value 10 and threshold 30, 301
        // of 1001 outcomes succeed, close to 30 percent.
        int value = randomRange(1, 100);
        int roll = randomBelow(value * 100);
        return roll <= value * threshold;
    }

    public static final int randomBelow(int max) {
        // Includes max itself: randomBelow(5) returns 0 to 5.
        return randomRange(0, max);
    }

    public static final int randomRange(int min, int max) {
        // Both bounds are inclusive: randomRange(1, 6) takes a remainder of 0 to 5 and adds 1.
        int value = Math.abs(random.nextInt()) % (max + 1 - min);
        return value + min;
    }

    public static final int randomElement(int[] values) {
        // Uniform pick; the array must not be empty.
        return values[randomRange(0, values.length - 1)];
    }

    public static final void loadPackedResources(String path) {
        // Without loadResData nothing is read, and the packed tables stay null.
        if (!GameData.hasConfig("loadResData")) {
            return;
        }

        try {
            // The archive itself is always read loose, because the packed tables do not exist yet.
            ByteArrayInputStream byteArrIn = new ByteArrayInputStream(readResource(path, false));
            DataInputStream in = new DataInputStream(byteArrIn);

            // Archive layout: a short count, then count pairs of UTF name and int length, then the
            // data blocks in the same order.
            short count = in.readShort();
            packedNames = new String[count];
            int[] lengths = new int[count];
            packedData = new byte[count][];

            for (int i = 0; i < count; ++i) {
                packedNames[i] = in.readUTF();
                lengths[i] = in.readInt();
            }
            // The data blocks come after all the headers, so every length must be collected before
            // any block is read.
            for (int i = 0; i < count; ++i) {
                packedData[i] = new byte[lengths[i]];
                in.read(packedData[i], 0, lengths[i]);
            }

            in.close();
        } catch (IOException e) {
            // On a read failure the stack trace is printed, and the tables may be left partly
            // filled.
            e.printStackTrace();
        }
    }

    private static final byte[] findPackedResource(String name) {
        // Linear search: with duplicate names the first entry wins, and an unknown name gives
        // null.
        for (int k = 0; k < packedNames.length; k++) {
            if (packedNames[k].equals(name)) {
                return packedData[k];
            }
        }
        return null;
    }

    public static final byte[] loadResourceBytes(String name) {
        return readResource(name, GameData.hasConfig("loadResData"));
    }

    public static final InputStream openResourceStream(String resource) {
        return GameUtil.class.getResourceAsStream(resource);
    }

    public static final byte[] readResource(String resource, boolean use_packed) {
        try {
            // Packed reads never touch the JAR; a missing entry yields null.
            if (use_packed) {
                return findPackedResource(resource);
            }

            InputStream in = GameUtil.class.getResourceAsStream(resource);
            if (in == null) {
                // A missing loose resource is reported through the same catch as read errors, so
                // callers get null in both cases.
                throw new IOException(resource + "文件找不到！");
            }

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until the end of the stream, so resources of any size are
            // collected whole.
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final DataInputStream toDataInput(byte[] bs) {
        // Passes null through, so the call can follow readResource directly.
        if (bs == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(bs));
    }

    public static final void saveRecord(byte[] data, String name, int id) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            // RMS record ids start at 1 and addRecord appends at the next id, so a new id has to
            // be reached by appending. With an empty store and id 3, slots 1 and 2 get
            // placeholders and the data lands at 3.
            if (recordStore.getNumRecords() < id) {
                // fill missing slots before the target id with one-byte placeholders
                for (int i = 1; i < id; i++) {
                    byte[] reData = null;
                    try {
                        reData = recordStore.getRecord(i);
                    } catch (Exception e) {
                        reData = null;
                    }
                    if (reData == null) {
                        byte[] temData = new byte[1];
                        temData[0] = 0;
                        recordStore.addRecord(temData, 0, temData.length);
                    }
                }
                recordStore.addRecord(data, 0, data.length);
            } else {
                // An id within the current record count overwrites that record in place.
                recordStore.setRecord(id, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
            try {
                // On failure the store is still closed if it was opened, and the error is printed
                // rather than thrown.
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static final DataInputStream loadRecord(String name, int id) {
        RecordStore recordStore = null;
        try {
            // Opening with create set to true means the store exists afterwards even if nothing
            // was ever saved.
            recordStore = RecordStore.openRecordStore(name, true);
            String[] storeNames = RecordStore.listRecordStores();
            if (storeNames == null && recordStore.getNumRecords() < id) {
                return null;
            }
            byte[] data = null;
            try {
                data = recordStore.getRecord(id);
            } catch (Exception e) {
                data = null;
            }
            recordStore.closeRecordStore();
            // A record that cannot be read yields null.
            if (data == null) {
                return null;
            }
            // a one-byte record is an empty placeholder
            if (data.length == 1) {
                // A genuine one-byte payload also reads back as null, so saved data must be longer
                // than one byte.
                return null;
            }
            return toDataInput(data);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    public static final String currentDateTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        StringBuffer textString = new StringBuffer();
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, hence
        // the +1. No zero padding is added, so minute 7 shows as "7".
        textString.append(calendar.get(1));
        textString.append("-");
        textString.append(calendar.get(2) + 1);
        textString.append("-");
        textString.append(calendar.get(5));
        textString.append(" ");
        textString.append(calendar.get(Calendar.HOUR_OF_DAY));
        textString.append(":");
        textString.append(calendar.get(Calendar.MINUTE));
        return textString.toString();
    }

    public static final int stepIndex(int index, int total, int direction) {
        switch (direction) {
            case 0:
                // Example with total 6: going back from index 0 gives 5, and going forward from
                // index 5 gives 0. Any direction other than 0 or 1 returns 0.
                return index - 1 < 0 && total > 0 ? total - 1 : index - 1;
            case 1:
                // total must be positive here, because a remainder by zero throws
                // ArithmeticException.
                return (index + 1) % total;
        }
        return 0;
    }

    public static final int powerOf(int base, int exponent) {
        // Multiplies by the original base exponent-1 times: powerOf(3, 3) gives 9, then 27.
        // Negative exponents return base unchanged, and large results overflow silently.
        int val = base;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return base;
        }
        if (exponent > 1) {
            for (int i = 0; i < exponent - 1; i++) {
                base *= val;
            }
        }
        return base;
    }

    public static final int decimalDigits(int value) {
        int digits = 1;
        // Counts the digits of the absolute value: 0 gives 1 and -120 gives 3.
        for (value = Math.abs(value); value > 9; value /= 10) {
            ++digits;
        }
        return digits;
    }

    public static final int combineValues(int base, int scale, int factor) {
        int result = base;
        // base is rescaled through FixedMath, as base divided by scale times factor, only when 0 <
        // factor < scale; otherwise base is returned unchanged.
        if (factor < scale && scale != factor && scale > 0) {
            result = FixedMath.toInt(FixedMath.multiply(FixedMath.divide(FixedMath.fromInt(base), FixedMath.fromInt(scale)), FixedMath.fromInt(factor)));
        }
        return result;
    }

    public static final int[][] expandRows(int[][] rows, int delta) {
        // Grows or shrinks by delta. A delta of -1 drops the last row, and a positive delta leaves
        // the new trailing slots null. The row arrays are shared, not copied, and any other
        // negative delta makes arraycopy throw.
        int length = rows.length + delta;
        int[][] result = new int[length][];
        System.arraycopy(rows, 0, result, 0, delta == -1 ? rows.length - 1 : rows.length);
        return result;
    }

    public static final int[] expandInts(int[] values, int delta) {
        // Same resize rule as expandRows, with new slots set to zero.
        int length = values.length + delta;
        int[] result = new int[length];
        System.arraycopy(values, 0, result, 0, delta == -1 ? values.length - 1 : values.length);
        return result;
    }

    public static final byte[] expandBytes(byte[] data, int delta) {
        // Same resize rule as expandRows, with new slots set to zero.
        int length = data.length + delta;
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, delta == -1 ? data.length - 1 : data.length);
        return result;
    }

    public static final boolean rectsOverlap(int rx1, int ry1, int rw1, int rh1, int rx2, int ry2, int rw2, int rh2) {
        // The comparisons are strict, so rectangles that only touch do not overlap: one at x 0
        // with width 10 and one at x 10 do not hit.
        return ry2 + rh2 > ry1 && ry2 < ry1 + rh1 && rx2 + rw2 > rx1 && rx2 < rx1 + rw1;
    }

    public static final boolean rectHit(Rect region, int x, int y, int width, int height) {
        return rectsOverlap(region.x, region.y, region.width, region.height, x, y, width, height);
    }

    public static final int parseIntValue(String value) {
        // Accepts "true" and "false" as 1 and 0, and a 0x or 0X prefix as hex, so "0x1F" gives 31.
        // Null, empty or unparsable text gives 0, and parse errors are printed.
        int result = 0;
        if (value == null || value.equals("")) {
            return 0;
        }
        if (value.equals("true")) {
            return 1;
        }
        if (value.equals("false")) {
            return 0;
        }
        try {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                result = Integer.parseInt(value.substring(2), 16);
            } else {
                result = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final int textWidth(String text) {
        return defaultFont.stringWidth(text);
    }

    public static final int countWrappedLines(RichText text, int maxWidth) {
        // Starts at one line, so empty text counts as 1; each newline adds a line and resets the
        // width.
        int lineCount = 1;
        int currentWidth = 0;
        int totalLength = text.length();

        int i = 0;
        while (i < totalLength) {
            char ch = text.charAt(i);
            if (ch == 10) {
                currentWidth = 0;
                lineCount++;
                i++;
            } else {
                currentWidth += charAdvance(ch);
                if (++i < totalLength) {
                    char next = text.charAt(i);
                    // Breaks before the next character would overflow. With maxWidth 30 and
                    // 6-pixel characters, the width is 30 after five characters and a sixth would
                    // make 36, so a new line starts at width 0.
                    if (currentWidth > maxWidth || currentWidth + charAdvance(next) > maxWidth) {
                        currentWidth = 0;
                        lineCount++;
                    }
                }
            }
        }

        return lineCount;
    }

    public static final int charAdvance(char ch) {
        int width = 0;
        // Characters below U+0100 take the measured width of 'a'; all others take the width
        // measured for a CJK character.
        if (isWideChar(ch)) {
            width = cjkCharWidth;
        } else {
            width = asciiCharWidth;
        }
        return width;
    }

    private static final boolean isWideChar(char ch) {
        if (ch < '\u0100' && ch >= 0) {
            return false;
        }
        return true;
    }

    public static final String[] splitString(String value, char separator) {
        char[] charArray = value.toCharArray();
        int segmentStart = 0;
        ItemList segments = null;

        // Example: "a,,b" split on ',' gives {"a", "", "b"}. A trailing separator adds a trailing
        // empty string, and text without a separator returns a one-element array holding value.
        for (int i = 0; i < charArray.length; ++i) {
            char ch = charArray[i];
            if (ch == separator) {
                if (null == segments) {
                    segments = new ItemList();
                }
                segments.add(new String(charArray, segmentStart, i - segmentStart));
                segmentStart = i + 1;
            }
        }

        if (segments == null) {
            return new String[]{value};
        }

        // Adds the text after the last separator, which the loop never reaches.
        segments.add(new String(charArray, segmentStart, charArray.length - segmentStart));
        return (String[])segments.toArray(new String[segments.size]);
    }

    public static final Image loadImage(String path) {
        return loadImageOpt(path, GameData.hasConfig("loadResData"));
    }

    public static final Image loadImageOpt(String path, boolean use_packed) {
        // The readPng config decides whether the stored bytes need wrapping before decoding.
        return decodeImage(path, GameData.hasConfig("readPng"), use_packed);
    }

    private static final Image decodeImage(String path, boolean raw_png, boolean use_packed) {
        try {
            byte[] data = readResource(path, use_packed);
            // Missing data gives null rather than an exception.
            if (data == null) {
                return null;
            }
            if (raw_png) {
                // stored data lacks the PNG signature and IEND chunk; wrap it back
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream dop = new DataOutputStream(bytes);
                dop.write(pngSignature);
                dop.write(data);
                dis.close();
                dop.write(pngEndChunk);
                data = bytes.toByteArray();
                bytes.close();
            }
            // Decodes the possibly wrapped bytes; an IOException while building them returns null.
            return Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
