/*
 * Shows a centred game dialog in one of several modes: plain or titled text, a menu, a titled
 * option list, a task prompt, a bank amount picker, a digit entry, or an item detail with paging.
 * Each constructor sets the mode, size and position, and several constructors chain through the
 * single-text one before overwriting its size and mode. onTick reads input for the current mode;
 * on confirm most modes close and then report a result to the listener's onSignal. drawTo first
 * grows the frame over several calls and then draws the content for the mode. selectedIndex and
 * count are reused with different meanings per mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DialogBox extends Dialog {
    public static final int TYPE_TEXT_MESSAGE = 0;
    public static final int TYPE_MENU_DIALOG = 1;
    public static final int TYPE_TASK_DIALOG = 2;
    public static final int TYPE_CONFIRM_DIALOG = 3;
    public static final int TYPE_BANK_DIALOG = 4;
    public static final int TYPE_OBJECT_DETAIL = 5;
    public static final int TYPE_OBJECT_SELECT = 6;
    public static final int TYPE_ITEM_DETAIL = 7;
    public static final int TYPE_NUMBER_DIALOG = 8;
    public static final int TYPE_PERSISTENT_MESSAGE = 9;

    static {
        // Loads the digit image when the class is initialised; drawNumberPicker asks for it again
        // by the same name.
        GameData.loadImageAlt("shuzi4");
    }

    private Image arrowImage; // 箭头图片
    private byte mode; // 対话框モード
    private Item detailItem; // 详情页面显示
    private Widget listener; // 消息响应接口
    private String[] options; // 选项列表（菜单对话框使用）
    /**
     * In text modes this holds the wrapped line count, used for height and single-line centring;
     * in list and digit modes it is the cursor row or digit position; in item detail it counts
     * page turns.
     */
    private int selectedIndex; // 当前选中行号
    /**
     * One digit per position, most significant first; drawTo reads five entries, so the array
     * needs at least five.
     */
    private byte[] values; // 多位选大框用数字数组
    /**
     * Also holds the title's wrapped line count in the select mode and the page limit in item
     * detail.
     */
    private int count; // 银行存贷款金额（银行对话框用）
    private int multiplier; // 银行存贷款倍率（银行对话框用）
    private int maxCount; // 银行最大可存贷款数（银行对话框用）
    private boolean closable; // 部分类型不可关闭。
    private RichText text; // 信息对话框文字内容
    private RichText titleText; // 部分对话框提示文本

    private TextPager pager; // 文字分页

    /**
     * Remaining frames of the opening animation; content is drawn only once this reaches zero, and
     * the bank mode never counts it down.
     */
    private int openingSteps;

    /**
     * Width is ten CJK characters and height is lines times fontHeight plus 6, so 3 lines at
     * fontHeight 12 gives 42; both axes are then centred on the screen.
     */
    public DialogBox(String msg) {
        this.arrowImage = GameUtil.loadImage("/res/ui/small.png");
        this.mode = TYPE_TEXT_MESSAGE;
        this.count = 1;
        this.maxCount = 1;
        this.closable = true;
        this.openingSteps = 3;
        this.width = 10 * GameUtil.cjkCharWidth;
        this.text = new RichText(msg);
        this.selectedIndex = GameUtil.countWrappedLines(this.text, width);
        this.height = this.selectedIndex * GameUtil.fontHeight + 6;
        this.x = (GameData.screenWidth - width) >> 1;
        this.y = (GameData.screenHeight - height) >> 1;
    }

    public DialogBox(String text, String title) {
        this(text);
        // The yellow title takes one extra line, so the height grows by one fontHeight and the box
        // is centred again.
        titleText = new RichText(title, 0xffff00);
        selectedIndex++;
        this.height = this.selectedIndex * GameUtil.fontHeight + 6;
        this.y = (GameData.screenHeight - height) >> 1;
        this.mode = TYPE_OBJECT_DETAIL;
    }

    /**
     * Chains through the titled constructor with empty body text, then replaces the height with
     * title lines plus one row per option, so 2 title lines and 4 options make 6 rows.
     */
    public DialogBox(Widget listener, String title, String[] options) {
        this("", title);
        this.listener = listener;
        this.count = GameUtil.countWrappedLines(this.titleText, this.width);
        this.mode = TYPE_OBJECT_SELECT;
        // Reset to 0 because the chained constructors left the line count here.
        this.selectedIndex = 0;
        this.height = (options.length + count) * GameUtil.fontHeight + 6;
        this.y = (GameData.screenHeight - height) >> 1;
        this.options = options;
    }

    // 菜单形式对话框构造
    public DialogBox(Widget listener, String[] options) {
        // Delegates to the task constructor with empty text only to get the defaults and width;
        // the mode, height and position are then replaced so that there is one row per option.
        this(listener, "");
        this.mode = TYPE_MENU_DIALOG;
        this.selectedIndex = 0;
        this.height = options.length * GameUtil.fontHeight + 6;
        this.y = (GameData.screenHeight - height) >> 1;
        this.options = options;
    }

    // 阅读任务或确认对话框构造
    public DialogBox(Widget listener, String desc) {
        this(desc);
        this.mode = TYPE_TASK_DIALOG;
        this.listener = listener;
    }

    // 银行对话框构造
    public DialogBox(Widget listener, ItemInfo item) {
        // multiplier is the per-unit amount taken from buyPrice, and maxCount caps count. If
        // maxStack is not positive, the cap stays 1. In debugMode the cap becomes gold /
        // multiplier but never exceeds maxStack: with maxStack 10, gold 350 and price 100 it is 3.
        this(item.name);
        this.mode = TYPE_BANK_DIALOG;
        this.listener = listener;
        this.multiplier = item.buyPrice;
        if (item.maxStack > 0) {
            this.maxCount = item.maxStack; // 最大可存款次数
            if (ItemInfo.debugMode) {
                this.maxCount = GameData.gold / multiplier;
            }
            if (maxCount >= item.maxStack) {
                this.maxCount = item.maxStack;
            }
        }
        this.height += 30;
        this.y = (GameData.screenHeight - height) >> 1;
    }

    /**
     * Runs once per tick. Modes that return handle their own exit; the confirm and item-detail
     * modes break out to the shared exit check at the end.
     */
    public final void onTick() {
        switch (this.mode) {
            case TYPE_TEXT_MESSAGE:
            case TYPE_OBJECT_DETAIL:
                // These modes have no listener and only close.
                if (Input.isPressed(28672)) {
                    close();
                }
                return;
            case TYPE_OBJECT_SELECT:
            case TYPE_MENU_DIALOG:
                if (Input.isPressed(1280)) {
                    this.selectedIndex = GameUtil.stepIndex(selectedIndex, options.length, 0);
                }
                if (Input.isPressed(2560)) {
                    this.selectedIndex = GameUtil.stepIndex(selectedIndex, options.length, 1);
                }
                if (this.closable && Input.isPressed(8192)) { // 退出按钮
                    close();
                }
                if (Input.isPressed(20480)) { // 确认按钮
                    // GameData.selectedItem is set after close but before onSignal, so the
                    // listener can read the chosen index both from GameData and from its argument.
                    close();
                    GameData.selectedItem = selectedIndex;
                    listener.onSignal(this.mode, selectedIndex);
                }
                return;
            case TYPE_TASK_DIALOG:
                if (Input.isPressed(20480)) { // 确认按钮
                    close();
                    listener.onSignal(this.mode, 0);
                }
                return;
            case TYPE_CONFIRM_DIALOG:
                break;
            case TYPE_ITEM_DETAIL:
                if (Input.isPressed(20480)) { // 确认按钮
                    // Each confirm tries to advance the pager; selectedIndex counts successful
                    // turns, and the dialog closes once it reaches count.
                    if (pager.nextPage()) {
                        ++selectedIndex;
                    }
                    if (selectedIndex >= count) {
                        close();
                    }
                }
                break;
            case TYPE_BANK_DIALOG:
                // Decrement stops at 1 and increment is clamped to maxCount, so count stays within
                // 1..maxCount.
                if (Input.isRepeat(1024) && count > 1) { // 左右调整贷款金额（1~maxCount）
                    --count;
                }
                if (Input.isRepeat(2048)) {
                    ++count;
                    if (count > maxCount) {
                        count = maxCount;
                    }
                }
                if (this.closable && Input.isPressed(8192)) { // 退出按钮
                    close();
                }
                if (Input.isPressed(20480)) { // 确认按钮
                    close();
                    this.listener.onSignal(this.mode, this.count);
                }
                return;
            case TYPE_NUMBER_DIALOG:
                if (Input.isPressed(1024)) {
                    selectedIndex = GameUtil.stepIndex(selectedIndex, values.length, 0);
                }
                // The first left check stands alone, but from here on the branches are chained: a
                // right move, a digit change, a confirm or a cancel, with at most one per tick.
                if (Input.isPressed(2048)) {
                    selectedIndex = GameUtil.stepIndex(selectedIndex, values.length, 1);
                } else if (Input.isRepeat(256)) {
                    // Steps the selected digit within a range of 10, so it stays a single decimal
                    // digit.
                    values[selectedIndex] = (byte) GameUtil.stepIndex(values[selectedIndex], 10, 0);
                } else if (Input.isRepeat(512)) {
                    values[selectedIndex] = (byte) GameUtil.stepIndex(values[selectedIndex], 10, 1);
                } else if (Input.isPressed(20480)) {
                    close();
                    count = 0;
                    for (int k = 0; k < this.values.length; ++k) {
                        // Weights digit k by 10 to the power (length - 1 - k), so {0,1,2,0,5}
                        // gives 1205.
                        this.count += this.values[k] * GameUtil.powerOf(10, values.length - 1 - k);
                    }
                    listener.onSignal(this.mode, count);
                } else if (Input.isPressed(8192)) {
                    close();
                }
                return;
            default:
                return;
        }
        // Shared exit check for the modes that break out of the switch above.
        if (this.closable && Input.isPressed(8192)) { // 退出按钮
            close();
        }
    }

    /**
     * closable is set after opening; when it is false, the list and bank modes skip their exit key
     * check.
     */
    public final void open(Widget listener, boolean closable) {
        this.open(listener);
        this.closable = closable;
    }
    
    public final void drawTo(TranslatedCanvas g) {
        // Until openingSteps reaches zero, modes other than bank draw only a centred frame of
        // (size + 4) / steps. With 3 steps it is drawn at one third, then one half, then full
        // size, and the contents appear on the fourth call.
        if (openingSteps == 0) {
            PanelDraw.drawFrameBlack(g, x - 2, y - 2, width + 4, height + 4);
        } else if (mode != TYPE_BANK_DIALOG) {
            int w = (width + 4) / openingSteps;
            int h = (height + 4) / openingSteps;
            PanelDraw.drawFrameBlack(g, x - 2 + (width + 4 - w) / 2, y - 2 + (height + 4 - h) / 2, w, h);
            --openingSteps;
            return;
        }
        // 显示文字
        int nameX = x;
        switch (this.mode) {
            case TYPE_TEXT_MESSAGE:
            case TYPE_TASK_DIALOG:
            case TYPE_PERSISTENT_MESSAGE:
                // selectedIndex holds the line count here. Shift binds more loosely than
                // subtraction, so a one-line message is offset by (width - textWidth) / 2.
                if (selectedIndex == 1) { // 单行时居中
                    nameX += width - text.width() >> 1;
                }
                g.drawWrappedTextFull(text, nameX - 1, y + 2, width, 0, 0, Integer.MAX_VALUE, true,
                        0);
                break;
            case TYPE_MENU_DIALOG:
                // 显示选中效果
                g.drawRGBAlpha(PanelDraw.pixelsC, GameData.screenWidth, x, y + selectedIndex * GameUtil.fontHeight,
                        width, GameUtil.fontHeight);
                for (int i = 0; i < options.length; ++i) {
                    // Centres each option with (width - textWidth) >> 1.
                    int optX = x + (width - GameUtil.textWidth(options[i]) >> 1);
                    g.drawStringWithOutline(options[i], optX, y + i * GameUtil.fontHeight,
                            0, 0xffffff, true, 0);
                }
                break;
            case TYPE_OBJECT_DETAIL:
                // 显示道具名称和详情
                int titleX = nameX + (width - titleText.width() >> 1);
                g.drawWrappedText(titleText, titleX, y, width);

                // The body starts one line below the title.
                int offset = GameUtil.fontHeight;
                // 信息说明文字
                nameX = x;
                // The line count includes the title line, so 2 means a single body line, which is
                // then centred.
                if (selectedIndex == 2) {
                    nameX += width - text.width() >> 1;
                }
                g.drawWrappedTextFull(text, nameX, y + offset, width, 0, 0, Integer.MAX_VALUE, true,
                        0);
                break;
            case TYPE_OBJECT_SELECT:
                // 显示头部标题
                if (count == 1) { // 标题居中显示
                    nameX += width - titleText.width() >> 1;
                }
                g.drawWrappedTextFull(titleText, nameX, y, width, 0, 0, Integer.MAX_VALUE, true,
                        0);
                // The options start below all of the title lines, and the highlight uses the same
                // origin.
                int optStart = y + GameUtil.fontHeight * count;
                // 显示选中效果
                g.drawRGBAlpha(PanelDraw.pixelsC, GameData.screenWidth, x, optStart + selectedIndex
                        * GameUtil.fontHeight, width, GameUtil.fontHeight);
                for (int i = 0; i < options.length; ++i) {
                    int optX = x + (width - GameUtil.textWidth(options[i]) >> 1);
                    g.drawStringWithOutline(options[i], optX, optStart + i * GameUtil.fontHeight,
                            0, 0xffffff, true, 0);
                }
                break;
            case TYPE_CONFIRM_DIALOG:
            case TYPE_ITEM_DETAIL:
                // drawInfo returns the Y where the paged text continues; detailItem must be set
                // before these modes draw.
                int textY = detailItem.drawInfo(g, x, y, width, height);
                if (pager != null) {
                    // 文字分页绘制
                    pager.draw(g, x, textY);
                    g.drawStringWithOutline("中建翻页", x + width / 2, y + height, 33,
                            0xff0000, true, 0);
                }
                break;
            case TYPE_BANK_DIALOG:
                drawNumberPicker(g);
                break;
            case TYPE_NUMBER_DIALOG:
                // Five slots of slotSize + 2 each are centred as a row, and slotSize centres them
                // vertically.
                int py = y + ((height - Slot.slotSize) >> 1); // 数字显示起始Y坐标
                int px = x + (width - (Slot.slotSize + 2) * 5 >> 1); // 数字显示X坐标
                // 位数化(值の部分のみ)：逐个显示
                byte index = 0;
                for (byte k = 0; k < 5; ++k, px += Slot.slotSize + 2) {
                    g.drawImage(GameData.loadImage("notch0"), px, py, 0);
                    // 显示值数字
                    PanelDraw.drawNumber(g, Item.shuzi4Image, values[index++], px + Slot.slotSize / 2, py + Slot.slotSize / 2, 3, 0);
                }
                break;
        }
    }
    /*
     * 数量选择框绘制。
     */
    public final void drawNumberPicker(TranslatedCanvas g) {
        // Centres sprite frame 49 on the screen. Its parts 0, 1 and 2 position the name, the count
        // with an arrow on each side, and the total; the second arrow uses the same image with a
        // transform argument.
        uiSprite.setFrame(49);
        uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
        uiSprite.draw(g);
        g.setColor( 0xffffff);
        g.drawString(this.text.text, uiSprite.getX(0) + uiSprite.getWidth(0) / 2
                - GameUtil.defaultFont.stringWidth(this.text.text) / 2, uiSprite.getY(0)
                + uiSprite.getHeight(0) / 2 - GameUtil.defaultFont.getHeight() / 2, 0);
        PanelDraw.drawNumber(g, GameData.loadImageAlt("shuzi4"), this.count, uiSprite.getX(1) + uiSprite.getWidth(1)
                / 2 - 5, uiSprite.getY(1) + uiSprite.getHeight(1) / 2 -
                GameData.loadImageAlt("shuzi4").getHeight() / 2, 0, 0);
        g.drawImage(this.arrowImage, this.uiSprite.getX(1) - 10, this.uiSprite.getY(1) +
                this.uiSprite.getHeight(1) / 2, 3);
        g.drawImageRegion(arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(),
                3, this.uiSprite.getX(1) + this.uiSprite.getWidth(1) + 10, this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2, 3);
        // The total shown is count times multiplier, so 3 units at 100 show 300.
        PanelDraw.drawNumber(g, GameData.loadImageAlt("shuzi4"), this.count * this.multiplier, this.uiSprite.getX(2) +
                this.uiSprite.getWidth(2)
                / 2 - 5, this.uiSprite.getY(2) + this.uiSprite.getHeight(2) / 2
                - GameData.loadImageAlt("shuzi4").getHeight() / 2, 0, 0);
    }
}
