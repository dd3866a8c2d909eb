/*
 * Runs a shop dialog for one shop level. It filters that level's item list by the current tab,
 * shows the result in a ShopPanel and draws the panel frame and the player's gold. Input starts on
 * the tab bar, where keys switch tabs or close the shop. Another key hands control to the menu,
 * and after that onTick passes every tick to the menu.
 */
package unnamed;

public class ShopScreen extends Dialog implements Tickable {
    public ShopPanel menu;
    public int level;
    private AnimatedSprite levelPanel;
    private int baseFrame;
    private int tab;
    private int tabCount;
    private ItemList items;
    private ItemList filteredItems;
    /**
     * Holds one row of bit masks per shop level from 1 to 4, with one mask per tab. Each row's
     * length matches the tabCount that setMode sets for that level.
     */
    private int[][] tabFilters;
    public boolean hard;

    /**
     * Picks the panel's base frame and tab count for the level, and the current frame is the base
     * plus the tab. For example, level 2 in hard mode with tab 1 shows frame 54. Levels above 8
     * leave the values set by the constructor.
     */
    public final void setMode(final int shopLevel) {
        switch (shopLevel) {
            case 1: {
                this.baseFrame = 22;
                this.tabCount = 3;
                break;
            }
            case 2: {
                this.baseFrame = 30;
                if (this.hard) {
                    this.baseFrame = 53;
                }
                this.tabCount = 2;
                break;
            }
            case 3: {
                this.baseFrame = 25;
                this.tabCount = 3;
                break;
            }
            case 4: {
                this.baseFrame = 28;
                this.tabCount = 2;
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                this.baseFrame = 32;
                this.tabCount = 1;
                break;
            }
        }
        this.levelPanel.setFrame(this.baseFrame + this.tab);
    }

    public final ItemList filter(final ItemList list) {
        final ItemList result = new ItemList();
        for (int i = 0; i < list.size; ++i) {
            final ItemInfo item = (ItemInfo)list.get(i);
            // Levels 1, 3 and 4 keep items whose slotFlags share a bit with the tab mask. For
            // example, level 3 on tab 1 keeps items where slotFlags & 2336 is not zero. Level 2
            // tests category instead and also needs slotFlags to be 0. Any other level keeps every
            // item.
            switch (this.level) {
                default: {
                    result.add(item);
                    break;
                }
                case 1:
                case 3:
                case 4: {
                    if ((item.slotFlags & this.tabFilters[this.level - 1][this.tab]) != 0x0) {
                        result.add(item);
                        break;
                    }
                    break;
                }
                case 2: {
                    if ((item.category & this.tabFilters[this.level - 1][this.tab]) != 0x0 && item.slotFlags == 0) {
                        result.add(item);
                        break;
                    }
                    break;
                }
            }
        }
        return result;
    }

    public ShopScreen(final int level, final boolean hard) {
        this.levelPanel = new AnimatedSprite();
        this.tabCount = 2;
        this.tabFilters = new int[][] { { 2, 8, 4 }, { 4, 8 }, { 1168, 2336, 4672 }, { 16384, 8192 } };
        // Turns Game.active off while the shop is open. It is turned back on only when the shop
        // closes through onTick.
        Game.active = false;
        this.hard = hard;
        this.level = level;
        this.items = GameManager.shopConfig.getItemList(level);
        this.rebuildList();
        this.menu = new ShopPanel(this, 4, 5);
        this.menu.setVisible(false);
        this.menu.setItems(this.filteredItems);
        this.menu.refresh();
        this.levelPanel.setSprite(this.uiSprite);
        this.levelPanel.setPosition(GameData.halfWidth, GameData.halfHeight);
        // setMode must run before setBounds, because the menu's bounds are read from the panel
        // frame that setMode selects.
        this.setMode(level);
        this.menu.setBounds(this.levelPanel.getX(0) + 3, this.levelPanel.getY(0), this.levelPanel.getWidth(0), this.levelPanel.getHeight(0));
        this.menu.layoutItems();
        this.menu.setPadding(3);
        this.menu.handleKey(3);
        this.onInit();
    }

    public void onInit() {
    }

    public final void rebuildList() {
        this.filteredItems = this.filter(this.items);
    }

    public final void tick() {
    }

    public final void reset() {
    }

    public void onTick() {
        // Once the menu has taken control, canClose is false and all ticks go to the menu.
        if (!this.canClose) {
            this.menu.onTick();
            return;
        }
        if (Input.isPressed(8192)) {
            Game.active = true;
            this.close();
            return;
        }
        if (Input.isPressed(1280)) {
            // Each tab switch rebuilds the filtered list and gives it to the menu, so the menu
            // never shows items from the previous tab.
            this.tab = GameUtil.stepIndex(this.tab, this.tabCount, 0);
            this.rebuildList();
            this.menu.setItems(this.filteredItems);
            this.levelPanel.setFrame(this.baseFrame + this.tab);
            return;
        }
        if (Input.isPressed(2560)) {
            this.tab = GameUtil.stepIndex(this.tab, this.tabCount, 1);
            this.rebuildList();
            this.menu.setItems(this.filteredItems);
            this.levelPanel.setFrame(this.baseFrame + this.tab);
            return;
        }
        // Moves control to the menu by clearing canClose and showing and laying out the menu.
        if (Input.isPressed(20480)) {
            this.canClose = false;
            this.menu.setVisible(true);
            this.menu.refresh();
            this.menu.layoutItems();
        }
    }

    public final void drawTo(final TranslatedCanvas translatedCanvas) {
        this.levelPanel.draw(translatedCanvas);
        PanelDraw.drawNumber(translatedCanvas, GameData.loadImageAlt("shuzi4"), GameData.gold, 116, 224, 3, 0);
        this.menu.drawTo(translatedCanvas);
    }
}
