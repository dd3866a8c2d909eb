package unnamed;

import javax.microedition.lcdui.Image;

public final class SpeechBox extends Dialog {
    private static final Image[] taskIcons;
    private SpeechLine currentTask;
    private int maxPage;
    private int tickCount;
    private int taskIndex;
    private SpeechLine[] tasks;
    private TextPager descriptionPanel;
    private Indexed scrollBar;
    private int textX;
    private static final boolean followMode;
    private AnimatedSprite iconLayout;

    static {
        taskIcons = new Image[6];
        followMode = GameData.hasConfig("taskFollowMode");
    }

    public SpeechBox(SpeechLine[] slots) {
        this.iconLayout = new AnimatedSprite();
        this.tasks = slots;
        this.height = GameUtil.fontHeight * 3 + 8;
        this.y = GameData.screenHeight - this.height;
        this.iconLayout.setSprite(Dialog.uiSprite);
        this.iconLayout.setFrame(50);
        this.showTask();
    }

    public final void onTick() {
        if (Input.isPressed(20480)) {
            if (this.descriptionPanel.nextPage()) {
                ++this.tickCount;
            }
            if (this.tickCount > this.maxPage) {
                this.tickCount = 0;
                this.nextTask();
            }
        }
    }

    private final void nextTask() {
        ++this.taskIndex;
        if (this.taskIndex >= this.tasks.length) {
            this.close();
            return;
        }
        this.showTask();
    }

    private final void showTask() {
        this.currentTask = this.tasks[this.taskIndex];
        if (!followMode || this.currentTask.template == null) {
            this.width = this.iconLayout.getWidth(0);
        } else {
            this.width = this.iconLayout.getWidth(0) - 28;
        }
        this.scrollBar = this.currentTask.template;
        RichText text = this.tasks[this.taskIndex].item;
        this.textX = this.width;
        this.maxPage = (GameUtil.countWrappedLines(text, this.textX) - 1) / 3;
        this.descriptionPanel = new TextPager(text, this.textX, 1, 3, 50, true, true);
    }

    public final void drawTo(TranslatedCanvas cv) {
        int by = this.y + 15;
        int bx = this.x;
        if (SpeechBox.followMode && this.scrollBar != null) {
            by = this.scrollBar.getIndex() - this.height;
            if (by <= 2) {
                by = 2;
            }
        }
        if (this.currentTask.quantity >= 0) {
            if (SpeechBox.taskIcons[this.currentTask.quantity] == null) {
                String imgpath = GameUtil.resourcePathFor((byte)6, "h" + (this.currentTask.quantity + 1), (byte)0, false);
                SpeechBox.taskIcons[this.currentTask.quantity] = GameUtil.loadImageOpt(imgpath, false);
            }
            if (this.currentTask.quantity + 1 == 1 || this.currentTask.quantity + 1 == 3 || this.currentTask.quantity + 1 == 4 || this.currentTask.quantity + 1 == 5) {
                cv.drawImage(SpeechBox.taskIcons[this.currentTask.quantity], bx + GameData.screenWidth, by - 12, 40);
            } else {
                cv.drawImage(SpeechBox.taskIcons[this.currentTask.quantity], bx, by - 12, 36);
            }
        }
        this.iconLayout.setPosition(GameData.halfWidth, by + 16);
        this.iconLayout.draw(cv);
        this.descriptionPanel.draw(cv, bx + 14, by - 12);
    }

}
