package unnamed;

import javax.microedition.lcdui.Image;

public class ItemListMenu
extends Dialog {
    private String[] items;
    public Widget listener;
    public int selectedIndex;
    public int itemCount;
    public int itemHeight;
    public int totalHeight;
    public int itemWidth;
    private int originX;
    private int originY;
    private int rowGap;
    private Image itemBackground = GameUtil.loadImage("/res/ui/itempanel.png");
    public byte mode;
    private ItemInfo detailSource;
    private int step;
    private Image smallIcon = GameUtil.loadImage("/res/ui/small.png");

    public ItemListMenu(Widget widget2, String[] stringArray, int n, int n2, byte by) {
        this.listener = widget2;
        this.items = stringArray;
        this.itemCount = stringArray.length;
        this.itemHeight = this.itemBackground.getHeight() / 2;
        this.totalHeight = this.itemCount * this.itemHeight;
        this.itemWidth = this.itemBackground.getWidth();
        this.originX = n;
        this.originY = n2;
        this.mode = by;
    }

    public ItemListMenu(Widget widget2, ItemInfo gemstone, byte by) {
        this.selectedIndex = 1;
        this.listener = widget2;
        this.mode = by;
        this.detailSource = gemstone;
        this.step = gemstone.experience / 10;
    }

    public void onTick() {
        if (Input.isPressed((int)8192)) {
            this.close();
            return;
        }
        if (this.mode == -3) {
            if (Input.isPressed((int)1280)) {
                if (this.selectedIndex > 1) {
                    --this.selectedIndex;
                }
            } else if (Input.isPressed((int)2560)) {
                if (this.selectedIndex < this.detailSource.charges) {
                    ++this.selectedIndex;
                }
            } else if (Input.isPressed((int)20480)) {
                this.close();
                this.listener.onSignal(this.mode, this.selectedIndex);
            }
        } else if (Input.isPressed((int)1280)) {
            this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.itemCount, 0);
        } else if (Input.isPressed((int)2560)) {
            this.selectedIndex = GameUtil.stepIndex(this.selectedIndex, this.itemCount, 1);
        } else if (Input.isPressed((int)20480)) {
            this.close();
            this.listener.onSignal(this.mode, this.selectedIndex);
        }
    }

    public final void drawTo(TranslatedCanvas g) {
        if (this.mode == -3) {
            this.drawDetail(g);
            return;
        }
        PanelDraw.drawFrame(g, (int)(this.originX - 5), (int)(this.originY - 5), (int)(this.itemWidth + 10), (int)(this.totalHeight + 10), (boolean)true);
        int n = 0;
        while (n < this.items.length) {
            int n2 = n == this.selectedIndex ? 1 : 0;
            g.drawImageRegionAligned(this.itemBackground, this.originX, this.originY + n * (this.itemHeight + this.rowGap), this.itemWidth, this.itemHeight, 0, n2, 0);
            g.setColor(16380546);
            g.drawString(this.items[n], this.originX + 1 + this.itemWidth / 2, this.originY + 2 + this.itemHeight / 2 + n * (this.itemHeight + this.rowGap), 3);
            ++n;
        }
    }

    public final void drawDetail(TranslatedCanvas g) {
        this.uiSprite.setFrame(49);
        this.uiSprite.setPosition(GameData.halfWidth, GameData.halfHeight);
        this.uiSprite.draw(g);
        g.setColor(0xFFFFFF);
        g.drawString(this.detailSource.name, this.uiSprite.getX(0) + this.uiSprite.getWidth(0) / 2 - GameUtil.defaultFont.stringWidth(this.detailSource.name) / 2, this.uiSprite.getY(0) + this.uiSprite.getHeight(0) / 2 - GameUtil.defaultFont.getHeight() / 2, 0);
        PanelDraw.drawNumber(g, (Image)GameData.loadImageAlt("shuzi4"), (int)this.selectedIndex, (int)(this.uiSprite.getX(1) + this.uiSprite.getWidth(1) / 2 - 5), (int)(this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2 - GameData.loadImageAlt("shuzi4").getHeight() / 2), (int)0, (int)0);
        g.drawImage(this.smallIcon, this.uiSprite.getX(1) - 10, this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2, 3);
        g.drawImageRegion(this.smallIcon, 0, 0, this.smallIcon.getWidth(), this.smallIcon.getHeight(), 3, this.uiSprite.getX(1) + this.uiSprite.getWidth(1) + 10, this.uiSprite.getY(1) + this.uiSprite.getHeight(1) / 2, 3);
        PanelDraw.drawNumber(g, (Image)GameData.loadImageAlt("shuzi4"), (int)(this.selectedIndex * this.step), (int)(this.uiSprite.getX(2) + this.uiSprite.getWidth(2) / 2 - 5), (int)(this.uiSprite.getY(2) + this.uiSprite.getHeight(2) / 2 - GameData.loadImageAlt("shuzi4").getHeight() / 2), (int)0, (int)0);
    }
}
