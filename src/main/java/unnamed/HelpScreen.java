/*
 * Shows a paged help dialog. The constructor lays out a centred panel sprite and a rich-text body,
 * counts how many wrapped lines the body needs, and splits those lines into pages. onTick changes
 * the page on two input masks. drawTo paints only the current page's line range plus an "n/m"
 * counter. open and close hide the parent dialog while this one is up and show it again
 * afterwards.
 */
package unnamed;

public final class HelpScreen extends Dialog
{
    private int pageIndex;
    private int pageCount;
    private int linesPerPage;
    private RichText helpText;
    private AnimatedSprite panel;
    private int panelX, panelY, panelWidth, panelHeight;

    public HelpScreen()
    {
        GameData.loadImage("lan");

        panel = new AnimatedSprite();
        panel.setSprite(uiSprite);
        panel.setPosition(GameData.halfWidth, GameData.halfHeight);
        // Frame 51 of the shared UI sprite is the panel; its bounds, read below, size the text
        // area.
        panel.setFrame(51);

        // Four sections (controls, story, attributes, system tips), each heading opened with the
        // same RichText markup.
        String text = "<cff0000"
                + "按键说明：\n>2键（方向键上）：菜单指令向上/角色向上移动。\n8键（方向键下）：菜单指令向下/角色向下移动。\n4键（方向键左）：菜单指令向左/角色向左移动。\n6键（方向键右）：菜单指令向右/角色向右移动。\n5键（方向键中）：确定/对话/开启宝箱。\n左软键：确定。\n右软键：返回/属性菜单。\n7键：剧情提示。\n9键：飞行坐骑。\n"
                + "<cff0000故事介绍：\n>泰兰从前线被赶回老家之后，命运从此发生转折。结识神秘法师，邂逅精灵美女，揭穿教皇阴谋，平息两大种族战乱。从被赶走的逃兵，到力挽狂澜，成为阻止战争拯救大陆的英雄…一切的一切，尽在《混乱大陆之神铭勇士》。\n"
                + "<cff0000属性说明：\n>力：影响攻击和部分技能效果。\n敏：影响出手速度和部分技能效果。\n智：影响魔法值和部分技能效果。\n体：影响生命、防御和部分技能效果。\n攻：攻越高普通攻击伤害越高。\n防：防越高所受到的伤害越低。\n闪：闪越高闪避敌人攻击和技能的几率越高。\n准：准越高攻击和技能命中敌人的几率越高。\n暴：暴越高攻击和技能造成暴击的几率越高。\n抗：抗越高抵抗异常状态的几率越高。\n本能：施放必杀技所需的能量，通过杀怪获得。\n"
                + "<cff0000系统提示：\n>转职：人物等级达到30级时，可去转职神殿进行职业进阶，转职神殿从拉布斯商业区右侧魔法阵进入。人物进阶成功后等级将会重置为30级，建议等级达到30立即进阶。\n军情处军需官：位于荣耀堡元帅府，贩卖军情处专属道具，玩家通过完成军情处的任务来获得购买权限。\n审判所军需官：位于转职神殿，贩卖审判所专属道具，玩家通过完成审判所的任务来获得购买权限。\n精灵族军需官：位于埃德尔行政中心和诺达希皇宫，贩卖精灵族专属道具，玩家通过完成精灵族的任务来获得购买权限。\n鬼族军需官：位于上古遗迹一层，贩卖鬼族专属道具，玩家通过完成鬼族的任务来获得购买权限。"
                + "";//游戏帮助
        helpText = new RichText(text);

        // 15 pixels are held back from the panel height, so the page text stops short of the panel
        // bottom.
        panelHeight = panel.getHeight(0) - 15;
        panelWidth = panel.getWidth(0);
        panelX = panel.getX(0);
        panelY = panel.getY(0);

        int numLines = GameUtil.countWrappedLines(helpText, panelWidth);
        // Whole lines per page; a 150-pixel area with a 15-pixel font gives 10.
        linesPerPage = panelHeight / GameUtil.fontHeight;

        // Ceiling division: 25 wrapped lines at 10 per page give 2 remainder 5, so 3 pages; 20
        // lines give exactly 2.
        pageCount = (numLines % linesPerPage == 0) ? (numLines / linesPerPage) : (numLines / linesPerPage + 1);  
    }



    public final void onTick()
    {
        super.onTick();

        if (Input.isPressed(2560))
        {
            // stepIndex derives the new page from the current one, the page count and a direction
            // argument, 1 here and 0 in the branch below.
            pageIndex = GameUtil.stepIndex(pageIndex, pageCount, 1);
        }
        else if (Input.isPressed(1280))
        {
            pageIndex = GameUtil.stepIndex(pageIndex, pageCount, 0);
        }
    }


    public final void drawTo(TranslatedCanvas canvas)
    {
        panel.draw(canvas);

        canvas.setColor(0xffffff);

        String header = "游戏帮助";//游戏帮助

        canvas.drawString(header, panelX + panelWidth / 2, panelY + 12, 3);

        canvas.drawWrappedTextFull(helpText, panelX, panelY + 22, panelWidth, panelHeight, pageIndex * linesPerPage,
                (pageIndex + 1) * linesPerPage, false, 0);

        StringBuffer buffer = new StringBuffer();

        // The page number is shown 1-based, e.g. "1/3" on the first page.
        buffer.append(pageIndex + 1);
        buffer.append("/");
        buffer.append(pageCount);
        canvas.drawStringWithOutline(buffer.toString(), GameData.halfWidth, panelY + panelHeight + 35, 3,
                0xffffff, false, 0);
    }

    public final void open(Widget parent)
    {
        // The parent is hidden before super.open so that only this panel draws; close reverses
        // this after super.close.
        parent.visible = false;

        super.open(parent);
    }

    public final void close()
    {
        super.close();

        parent.visible = true;
    }
}
