/*
 * Browses quests in four tabs, where tab n lists the quests whose level is n+1. Input drives a
 * two-state machine: in state 0 two masks switch tabs, one leaves and one enters the list. In
 * state 1 the same masks move the row highlight, return to state 0, or open a QuestDetail for a
 * started quest. The constructor pauses the game through Game.active, and leaving restores it
 * along with the caller's visibility. drawTo shows the tab panel, the tab's point total and the
 * list, where unstarted quests appear as three hint icons.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class QuestLog extends Dialog
{
    private Image hintIcon;
    private AnimatedSprite listPanel;
    private int listX;
    private int listY;
    private int selectedRow;
    private int rowCount;
    /**
     * Every quest from the mission manager, fetched once in the constructor; tabs filter this
     * array.
     */
    private Quest[] allItems;
    /**
     * Quests of the current tab, or null when the tab has none.
     */
    private Quest[] visibleItems;
    private int tabIndex;
    private int tabBaseId;
    private int tabCount;
    /**
     * 0 while choosing a tab, 1 while choosing a row of visibleItems.
     */
    private int state;
    private Dialog caller;
    private AnimatedSprite menuPanel = new AnimatedSprite();
    private Image digitImage;


    public QuestLog(Dialog parentDialog)
    {
        this.digitImage = GameUtil.loadImage("/res/ui/shuzi4.png");
        // Tab panels are consecutive frames starting here, so tabs 0 to 3 use frames 34 to 37.
        this.tabBaseId = 34;
        this.listPanel = new AnimatedSprite();
        this.hintIcon = GameUtil.loadImage("/res/ui/why.png");
        this.listX = 134;
        this.listY = 141;
        this.tabCount = 4;
        this.allItems = GameManager.missionManager.getEntries();

        // Pauses the game while the log is open; the leave branch in onTick sets it back to true.
        Game.active = false;
        this.caller = parentDialog;
        this.refresh();
    }

    public final void refresh()
    {
        this.menuPanel.setSprite(uiSprite);
        this.menuPanel.setFrame(tabBaseId + tabIndex);
        this.menuPanel.setPosition(GameData.halfWidth, GameData.halfHeight);
        this.listPanel.setSprite(runUiSprite);
        this.listPanel.setFrame(9);

        this.visibleItems = filterItems(tabIndex);
    }

    public final void onTick()
    {
        if (state == 0)
        {
            if (Input.isPressed(8192))
            {
                if (caller != null)
                {
                    caller.visible = true;
                }

                Game.active = true;
                close();

                return;
            }

            if (Input.isPressed(1280))
            {
                tabIndex = GameUtil.stepIndex(tabIndex, tabCount, 0);

                menuPanel.setFrame(tabBaseId + tabIndex);
                visibleItems = filterItems(tabIndex);

                return;
            }

            if (Input.isPressed(2560))
            {
                tabIndex = GameUtil.stepIndex(tabIndex, tabCount, 1);

                menuPanel.setFrame(tabBaseId + tabIndex);
                visibleItems = filterItems(tabIndex);

                return;
            }

            // Entering the list needs a non-empty tab, because filterItems returns null for an
            // empty one. The state 1 branch is an else, so it first runs on the next tick.
            if (Input.isPressed(20480) && visibleItems != null)
            {
                state = 1;
                selectedRow = 0;
                // rowCount is fixed here; tabs cannot change in state 1, so it stays in step with
                // visibleItems.
                rowCount = visibleItems.length;
            }
        }
        else if (state == 1)
        {
            if (Input.isPressed(8192))
            {
                state = 0;
                return;
            }

            if (Input.isPressed(1280))
            {
                selectedRow = GameUtil.stepIndex(selectedRow, rowCount, 0);
                return;
            }

            if (Input.isPressed(2560))
            {
                selectedRow = GameUtil.stepIndex(selectedRow, rowCount, 1);
                return;
            }

            // Only quests whose state is above 1 open a detail view, matching the rows that show a
            // title.
            if (Input.isPressed(20480) && isStarted(selectedRow))
            {
                new QuestDetail(this.visibleItems[selectedRow]).open(this);
            }
        }
    }

    public final boolean isStarted(int index)
    {
        if (this.visibleItems[index].state > 1)
        {
            return true;
        }
        return false;
    }

    public final void drawTo(TranslatedCanvas canvas)
    {
        this.menuPanel.draw(canvas);
        PanelDraw.drawNumber(canvas, this.digitImage, GameManager.questPoints[tabIndex], 150, 120, 3, 0);

        paintList(canvas);
    }

    public final void paintList(TranslatedCanvas canvas)
    {
        if ((this.visibleItems == null) || (this.visibleItems.length <= 0))
        {
            return;
        }
        if (this.state == 1)
        {
            // The highlight bar starts 7 pixels above the row position; rows are 20 pixels apart,
            // so row 2 starts at listY+33.
            canvas.setColorRGB(140, 145, 51);
            canvas.fillRect(this.listX - 48, this.listY + this.selectedRow * 20 - 7, 101, 15);
        }
        for (int index = 0; index < this.visibleItems.length; index++)
        {
            Quest task = this.visibleItems[index];
            if (task.state > 1)
            {
                canvas.setColor(0xffffff);
                // State 4 draws the title in yellow instead of white.
                if (task.state == 4)
                {
                    canvas.setColor(0xffff00);
                }
                canvas.drawString(task.text, this.listX, this.listY + index * 20 + 3, 3);
            }
            else
            {
                // three hint icons in a row in place of the hidden title
                for (int n = 0; n < 3; n++)
                {
                    // Offsets 0, 15 and -15 place the icons at listX, listX-15 and listX+15.
                    int x = 0;
                    if (n == 1)
                    {
                        x = 15;
                    }
                    else if (n == 2)
                    {
                        x = -15;
                    }
                    canvas.drawImage(this.hintIcon, this.listX - x, this.listY + index * 20, 3);
                }
            }
        }
    }

    public final Quest[] filterItems(int index)
    {
        ItemList list = new ItemList();
        for (int i = 0; i < this.allItems.length; i++)
        {
            if (this.allItems[i].level == (index + 1))
            {
                list.add(this.allItems[i]);
            }
        }
        // An empty tab gives null rather than an empty array; callers test for null.
        if (list.size <= 0)
        {
            return null;
        }
        Quest[] items = new Quest[list.size];
        for (int i = 0; i < list.size; i++)
        {
            items[i] = (Quest) list.get(i);
        }
        return items;
    }

}
