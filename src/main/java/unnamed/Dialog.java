package unnamed;

public class Dialog extends Widget2 {
    public boolean canClose = true;
    public static Sprite2 uiSprite = new Sprite2("/res/ui/uiSpriteX.sprite", "/res/ui/uiSpriteX.png");
    public static Sprite2 runUiSprite = new Sprite2("/res/ui/runUISpriteX.sprite","/res/ui/runUISpriteX.png");
    public static Sprite2 fontSprite = new Sprite2("/res/ui/font.sprite","/res/ui/font.png");
    public Widget2 parent; // 父级控件

    public void open(Widget2 parent) {
        if (parent != null) {
            this.parent = parent;
            parent.setEnabled(false);
        }
        manager.pushScreen(this);
    }

    public void close() {
        manager.popScreen(this);
        if (parent != null) {
            parent.setEnabled(true);
        }
    }

    public void onTick() {
        if (Input.isPressed(8192)) {
            close();
        }
    }

    public void drawTo(TranslatedCanvas gfx) {
    }

    public final boolean onMouseDown(int x, int y) {
        return false;
    }

    public final boolean onMouseUp(int x, int y) {
        return false;
    }

    public void setVisible(boolean visible) {
    }
}
