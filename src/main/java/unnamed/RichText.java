/*
 * Stores text with the colour markup removed, plus a table of character ranges and their colours,
 * so a renderer can ask for the colour of each character through colorAt and use the default
 * colour elsewhere.
 */
package unnamed;

public final class RichText {
    public String text;
    private int defaultColor;
    private int[][] colorRanges;

    public RichText(final String s) {
        this(s, 16777215);
    }

    public RichText(final String s, final int defaultColor) {
        this.text = this.parseMarkup(s);
        this.defaultColor = defaultColor;
    }

    public final int length() {
        return this.text.length();
    }

    public final char charAt(final int n) {
        return this.text.charAt(n);
    }

    public final int colorAt(final int n) {
        // Ranges are kept in text order, so a position before the first range's start can return
        // the default colour straight away.
        if (this.colorRanges == null || n < this.colorRanges[0][0]) {
            return this.defaultColor;
        }
        for (int i = 0; i < this.colorRanges.length; ++i) {
            if (this.colorRanges[i][0] <= n && n < this.colorRanges[i][1]) {
                return this.colorRanges[i][2];
            }
        }
        return this.defaultColor;
    }

    public final int width() {
        return GameUtil.textWidth(this.text);
    }

    // Strips "<cRRGGBB...>" markup and records the colour range of each tagged span.
    private final String parseMarkup(final String s) {
        // Each tag is "<c" plus 6 hex digits (8 characters) before the coloured span, and ">"
        // after it. shift counts the markup removed so far. That makes the 8 for the first tag,
        // and each later tag adds 9, which covers its own 8 characters plus the previous tag's
        // ">". For example, "ab<cXXXXXXxy>z" gives the text "abxyz" and the range {2,4,colour}.
        final int tagLength = "<c".length();
        final int markupLength = 6 + tagLength;
        int shift = 0;
        int pos = 0;
        int open = 0;
        final StringBuffer sb = new StringBuffer();
        while (open != -1) {
            open = s.indexOf("<c", pos);
            if (open > -1) {
                sb.append(s.substring(pos, open));
                final int colorStart = open + tagLength;
                final int color = Integer.parseInt(s.substring(colorStart, colorStart + 6), 16);
                pos = colorStart + 6;
                final int close = s.indexOf(">", pos);
                if (this.colorRanges == null) {
                    shift = markupLength;
                    // The range stores start and end positions in the stripped text, with the end
                    // excluded, followed by the colour.
                    this.colorRanges = new int[][] { { pos - shift, close - shift, color } };
                }
                else {
                    this.colorRanges = GameUtil.expandRows(this.colorRanges, 1);
                    shift += markupLength + ">".length();
                    this.colorRanges[this.colorRanges.length - 1] = new int[] { pos - shift, close - shift, color };
                }
                // If a tag has no closing ">", the loop goes on without copying its span.
                if (close == -1) {
                    continue;
                }
                sb.append(s.substring(pos, close));
                pos = close + ">".length();
            }
            else {
                if (pos >= s.length()) {
                    continue;
                }
                sb.append(s.substring(pos));
            }
        }
        return sb.toString();
    }
}
