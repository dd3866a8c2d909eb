/*
 * Shows a sequence of SpeechLine entries in a box three font lines high at the bottom of the
 * screen. Each line's text is paged through a TextPager, and the box closes after the last line.
 * Portraits are loaded on first use into a static cache shared by all boxes. With the
 * taskFollowMode config and a speaker, the box is narrowed and placed above the speaker.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpeechBox extends Dialog {
    /**
     * Cache indexed by portrait number, so portraits must be 0 to 5.
     */
    private static final Image[] portraits;
    private SpeechLine currentLine;
    private int lastPage;
    private int page;
    private int lineIndex;
    private SpeechLine[] lines;
    private TextPager pager;
    private Indexed speaker;
    private int textWidth;
    private static final boolean followMode;
    private AnimatedSprite frame;

    static {
        portraits = new Image[6];
        followMode = GameData.hasConfig("taskFollowMode");
    }

    public SpeechBox(SpeechLine[] lines) {
        this.frame = new AnimatedSprite();
        this.lines = lines;
        this.height = GameUtil.fontHeight * 3 + 8;
        this.y = GameData.screenHeight - this.height;
        this.frame.setSprite(Dialog.uiSprite);
        this.frame.setFrame(50);
        this.showLine();
    }

    public final void onTick() {
        if (Input.isPressed(20480)) {
            // A page is counted each time pager.nextPage() returns true; going past lastPage
            // resets the count and moves to the next line.
            if (this.pager.nextPage()) {
                ++this.page;
            }
            if (this.page > this.lastPage) {
                this.page = 0;
                this.nextLine();
            }
        }
    }

    private final void nextLine() {
        ++this.lineIndex;
        // Past the last line the box closes instead of reading beyond the array.
        if (this.lineIndex >= this.lines.length) {
            this.close();
            return;
        }
        this.showLine();
    }

    private final void showLine() {
        this.currentLine = this.lines[this.lineIndex];
        if (!followMode || this.currentLine.speaker == null) {
            this.width = this.frame.getWidth(0);
        } else {
            this.width = this.frame.getWidth(0) - 28;
        }
        this.speaker = this.currentLine.speaker;
        RichText text = this.lines[this.lineIndex].text;
        this.textWidth = this.width;
        // Each page holds three wrapped lines: 7 lines give lastPage 2, so pages 0 to 2.
        this.lastPage = (GameUtil.countWrappedLines(text, this.textWidth) - 1) / 3;
        this.pager = new TextPager(text, this.textWidth, 1, 3, 50, true, true);
    }

    public final void drawTo(TranslatedCanvas cv) {
        int by = this.y + 15;
        int bx = this.x;
        // In follow mode the box top sits height above the speaker's getIndex value, but never
        // higher than y 2.
        if (SpeechBox.followMode && this.speaker != null) {
            by = this.speaker.getIndex() - this.height;
            if (by <= 2) {
                by = 2;
            }
        }
        if (this.currentLine.portrait >= 0) {
            if (SpeechBox.portraits[this.currentLine.portrait] == null) {
                // Loaded loose from folder 6 as a PNG, so portrait 0 becomes "/res/nopage/h1.png".
                String imgpath = GameUtil.resourcePathFor((byte)6, "h" + (this.currentLine.portrait + 1), (byte)0, false);
                SpeechBox.portraits[this.currentLine.portrait] = GameUtil.loadImageOpt(imgpath, false);
            }
            // Portrait numbers 1, 3, 4 and 5 (indices 0, 2, 3 and 4) are drawn against the right
            // screen edge with anchor 40; the rest are drawn at bx with anchor 36.
            if (this.currentLine.portrait + 1 == 1 || this.currentLine.portrait + 1 == 3 || this.currentLine.portrait + 1 == 4 || this.currentLine.portrait + 1 == 5) {
                cv.drawImage(SpeechBox.portraits[this.currentLine.portrait], bx + GameData.screenWidth, by - 12, 40);
            } else {
                cv.drawImage(SpeechBox.portraits[this.currentLine.portrait], bx, by - 12, 36);
            }
        }
        this.frame.setPosition(GameData.halfWidth, by + 16);
        this.frame.draw(cv);
        this.pager.draw(cv, bx + 14, by - 12);
    }

}
