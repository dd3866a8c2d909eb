package unnamed;

public class ShopScreen extends Dialog implements Tickable {
    public ShopPanel menu;
    public int level;
    private AnimatedSprite levelPanel;
    private int baseIndex;
    private int offset;
    private int step;
    private ItemList items;
    private ItemList filteredItems;
    private int[][] bitTable;
    public boolean hard;

    public final void setMode(final int mode) {
        switch (mode) {
            case 1: {
                this.baseIndex = 22;
                this.step = 3;
                break;
            }
            case 2: {
                this.baseIndex = 30;
                if (this.hard) {
                    this.baseIndex = 53;
                }
                this.step = 2;
                break;
            }
            case 3: {
                this.baseIndex = 25;
                this.step = 3;
                break;
            }
            case 4: {
                this.baseIndex = 28;
                this.step = 2;
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                this.baseIndex = 32;
                this.step = 1;
                break;
            }
        }
        this.levelPanel.setFrame(this.baseIndex + this.offset);
    }

    public final ItemList filter(final ItemList list) {
        final ItemList list2 = new ItemList();
        for (int i = 0; i < list.size; ++i) {
            final ItemInfo gemstone = (ItemInfo)list.get(i);
            switch (this.level) {
                default: {
                    list2.add(gemstone);
                    break;
                }
                case 1:
                case 3:
                case 4: {
                    if ((gemstone.slotFlags & this.bitTable[this.level - 1][this.offset]) != 0x0) {
                        list2.add(gemstone);
                        break;
                    }
                    break;
                }
                case 2: {
                    if ((gemstone.rarity & this.bitTable[this.level - 1][this.offset]) != 0x0 && gemstone.slotFlags == 0) {
                        list2.add(gemstone);
                        break;
                    }
                    break;
                }
            }
        }
        return list2;
    }

    public ShopScreen(final int level, final boolean hard) {
        this.levelPanel = new AnimatedSprite();
        this.step = 2;
        this.bitTable = new int[][] { { 2, 8, 4 }, { 4, 8 }, { 1168, 2336, 4672 }, { 16384, 8192 } };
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
            this.offset = GameUtil.stepIndex(this.offset, this.step, 0);
            this.rebuildList();
            this.menu.setItems(this.filteredItems);
            this.levelPanel.setFrame(this.baseIndex + this.offset);
            return;
        }
        if (Input.isPressed(2560)) {
            this.offset = GameUtil.stepIndex(this.offset, this.step, 1);
            this.rebuildList();
            this.menu.setItems(this.filteredItems);
            this.levelPanel.setFrame(this.baseIndex + this.offset);
            return;
        }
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
