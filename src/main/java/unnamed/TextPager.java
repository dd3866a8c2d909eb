package unnamed;

public final class TextPager {

    private RichText source;
    private boolean wrapEnabled, paged;
    private int lineWidth, lineCount, totalLength, linesPerPage;
    private int step = 1;
    private int charIndex = 0;
    private long lastTick, intervalMs = 200;
    public boolean finished;
    private int[] pageStarts;
    private int pageIndex;

    public TextPager(RichText source, int lineWidth, int step, int linesPerPage, int intervalMs, boolean wrapEnabled, boolean paged) {
        this.source = source;
        totalLength = GameUtil.countWrappedLines(source, lineWidth);
        this.step = step;
        this.lineWidth = lineWidth;
        this.intervalMs = intervalMs;
        this.linesPerPage = linesPerPage;
        this.wrapEnabled = wrapEnabled;
        this.paged = paged;
        if (paged) {
            pageStarts = new int[totalLength % linesPerPage == 0 ? totalLength / linesPerPage : totalLength / linesPerPage + 1];
            // a single page ends at the end of the text
            if (pageStarts.length == 1) {
                pageStarts[0] = source.length2();
            } else {
                computePages();
            }
        }
    }

    private final void computePages() {
        int i = 0, line = 0, counter = 0, len = source.length2(), index = 0, rowIndex = 0, deltaX = 0;
        while (i < len) {
            if (rowIndex + linesPerPage >= totalLength) {
                pageStarts[pageStarts.length - 1] = len;
                break;
            }
            if (line + 1 - rowIndex > linesPerPage) {
                pageStarts[index] = counter;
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
                pageStarts[pageStarts.length - 1] = len;
                continue;
            }
            char next = source.charAt(i);
            if ((deltaX <= lineWidth && deltaX + GameUtil.charAdvance(next) <= lineWidth) || next == '\n') {
                continue;
            }
            line++;
            deltaX = 0;
        }
    }

    public final boolean nextPage() {
        if (charIndex < pageStarts[pageIndex]) {
            charIndex = pageStarts[pageIndex];
            return false;
        }
        pageIndex++;
        return true;
    }

    public final boolean isPageDone() {
        if (charIndex >= pageStarts[pageIndex]) {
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
            lineCount = drawLines(g, source, textX, textY, lineWidth, charIndex, lineCount, totalLength, linesPerPage, wrapEnabled);
            if (System.currentTimeMillis() - lastTick > intervalMs) {
                lastTick = System.currentTimeMillis();
                if (charIndex < source.length2()) {
                    charIndex += step;
                    if (charIndex >= source.length2()) {
                        // keep the complete text shown for an extra second
                        lastTick = System.currentTimeMillis() + 1000;
                    }
                } else {
                    source = null;
                    charIndex = lineCount = 0;
                    finished = true;
                }
            }
        }
    }

    private final void drawPaged(TranslatedCanvas g, int textX, int textY) {
        lineCount = pageIndex * linesPerPage;
        drawLines(g, source, textX, textY, lineWidth, charIndex, lineCount, lineCount + linesPerPage, linesPerPage, wrapEnabled);
        if (System.currentTimeMillis() - lastTick > intervalMs) {
            if (charIndex < pageStarts[pageIndex]) {
                lastTick = System.currentTimeMillis();
                charIndex += step;
            }
        }
    }

    private static final int drawLines(TranslatedCanvas g, RichText str, 
                                       int textX, 
                                       int textY, 
                                       int lineWidth, 
                                       int charIndex, 
                                       int lineCount, 
                                       int lineLimit, 
                                       int linesPerPage, 
                                       boolean outline) {
        int i = 0, line = 0, len = str.length2(), deltaX = 0;
        if (charIndex >= len) {
            charIndex = len;
        }

        while ((i < len)) {

            if (line + 1 - lineCount > linesPerPage) {
                lineCount++;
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
            if (line >= lineCount && line < lineLimit) {
                g.drawChar(c, textX + deltaX, textY + GameUtil.fontHeight * (line - lineCount), str.colorAt(i), outline, 0, 0);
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
        return lineCount;
    }

}
