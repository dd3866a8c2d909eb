/*
 * Reveals rich text a few characters at a time: each draw call advances charIndex by step once
 * intervalMs has passed. In scrolling mode the view follows the newest line, and the pager marks
 * itself finished about a second plus one interval after the full text is shown. In paged mode,
 * computePages records the character offset where each page ends and drawPaged reveals only up to
 * that offset. nextPage first completes the page and on a later call moves on. Both computePages
 * and drawLines break lines by the same pixel-width rule.
 */
package unnamed;

public final class TextPager {

    private RichText source;
    private boolean outline, paged;
    private int lineWidth, firstLine, totalLines, linesPerPage;
    private int step = 1;
    private int charIndex = 0;
    private long lastTick, intervalMs = 200;
    public boolean finished;
    private int[] pageEnds;
    private int pageIndex;

    public TextPager(RichText source, int lineWidth, int step, int linesPerPage, int intervalMs, boolean outline, boolean paged) {
        this.source = source;
        totalLines = GameUtil.countWrappedLines(source, lineWidth);
        this.step = step;
        this.lineWidth = lineWidth;
        this.intervalMs = intervalMs;
        this.linesPerPage = linesPerPage;
        this.outline = outline;
        this.paged = paged;
        if (paged) {
            // The page count is totalLines / linesPerPage rounded up; for example, 7 lines at 3
            // per page gives 3 pages.
            pageEnds = new int[totalLines % linesPerPage == 0 ? totalLines / linesPerPage : totalLines / linesPerPage + 1];
            // a single page ends at the end of the text
            if (pageEnds.length == 1) {
                pageEnds[0] = source.length();
            } else {
                computePages();
            }
        }
    }

    /**
     * Walks the text with the same wrap rule as drawLines, and counter is the number of characters
     * consumed so far. That count is stored as a page end when the next line would start a new
     * page. Once the remaining lines fit on one page, the last end is set to the text length.
     */
    private final void computePages() {
        int i = 0, line = 0, counter = 0, len = source.length(), index = 0, rowIndex = 0, deltaX = 0;
        while (i < len) {
            if (rowIndex + linesPerPage >= totalLines) {
                pageEnds[pageEnds.length - 1] = len;
                break;
            }
            if (line + 1 - rowIndex > linesPerPage) {
                pageEnds[index] = counter;
                index++;
                rowIndex += linesPerPage;
            }
            counter++;
            char c = source.charAt(i);
            if (c == '\n') {
                deltaX = 0;
                line++;
                i++;
                continue;
            }
            deltaX += GameUtil.charAdvance(c);
            i++;
            if (i >= len) {
                pageEnds[pageEnds.length - 1] = len;
                continue;
            }
            char next = source.charAt(i);
            // A line breaks after this character unless the next one still fits within lineWidth
            // or is a newline, which breaks by itself.
            if ((deltaX <= lineWidth && deltaX + GameUtil.charAdvance(next) <= lineWidth) || next == '\n') {
                continue;
            }
            line++;
            deltaX = 0;
        }
    }

    /**
     * On an unfinished page, the first call jumps charIndex to the page end and returns false, and
     * a later call advances pageIndex and returns true. pageIndex must stay below pageEnds.length,
     * since this method and isPageDone both index that array.
     */
    public final boolean nextPage() {
        if (charIndex < pageEnds[pageIndex]) {
            charIndex = pageEnds[pageIndex];
            return false;
        }
        pageIndex++;
        return true;
    }

    public final boolean isPageDone() {
        if (charIndex >= pageEnds[pageIndex]) {
            return true;
        }
        return false;
    }

    public final void draw(TranslatedCanvas g, int textX, int textY) {
        if (paged) {
            drawPaged(g, textX, textY);
        } else {
            if (finished) {
                return;
            }
            // drawLines returns the scrolled first line, which is kept so the next frame continues
            // from it.
            firstLine = drawLines(g, source, textX, textY, lineWidth, charIndex, firstLine, totalLines, linesPerPage, outline);
            // Progress happens only inside draw, so the reveal rate is bounded by how often frames
            // arrive.
            if (System.currentTimeMillis() - lastTick > intervalMs) {
                lastTick = System.currentTimeMillis();
                if (charIndex < source.length()) {
                    charIndex += step;
                    if (charIndex >= source.length()) {
                        // keep the complete text shown for an extra second
                        lastTick = System.currentTimeMillis() + 1000;
                    }
                } else {
                    // Once the hold has passed, the text is released and later non-paged calls
                    // return at once.
                    source = null;
                    charIndex = firstLine = 0;
                    finished = true;
                }
            }
        }
    }

    private final void drawPaged(TranslatedCanvas g, int textX, int textY) {
        firstLine = pageIndex * linesPerPage;
        drawLines(g, source, textX, textY, lineWidth, charIndex, firstLine, firstLine + linesPerPage, linesPerPage, outline);
        if (System.currentTimeMillis() - lastTick > intervalMs) {
            if (charIndex < pageEnds[pageIndex]) {
                lastTick = System.currentTimeMillis();
                charIndex += step;
            }
        }
    }

    /**
     * Draws only the characters before charIndex, wrapping by pixel width. When a line falls more
     * than linesPerPage below firstLine, firstLine is raised so the newest lines stay in view.
     * Only lines in [firstLine, endLine) are painted.
     */
    private static final int drawLines(TranslatedCanvas g, RichText str, 
                                       int textX, 
                                       int textY, 
                                       int lineWidth, 
                                       int charIndex, 
                                       int firstLine, 
                                       int endLine, 
                                       int linesPerPage, 
                                       boolean outline) {
        int i = 0, line = 0, len = str.length(), deltaX = 0;
        if (charIndex >= len) {
            charIndex = len;
        }

        while ((i < len)) {

            if (line + 1 - firstLine > linesPerPage) {
                firstLine++;
            }
            char c = str.charAt(i);
            if (i >= charIndex) {
                break;
            }
            if (c == '\n') {
                deltaX = 0;
                line++;
                i++;
                continue;
            }
            if (line >= firstLine && line < endLine) {
                g.drawChar(c, textX + deltaX, textY + GameUtil.fontHeight * (line - firstLine), str.colorAt(i), outline, 0, 0);
            }
            deltaX += GameUtil.charAdvance(c);
            i++;
            if (i >= len) {
                continue;
            }
            char d = str.charAt(i);
            if ((deltaX <= lineWidth && deltaX + GameUtil.charAdvance(d) <= lineWidth) || d == '\n') {
                continue;
            }
            line++;
            deltaX = 0;
        }
        return firstLine;
    }

}
