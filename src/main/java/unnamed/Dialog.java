/*
 * A modal screen that disables an optional parent widget while it sits on the manager's screen
 * stack and enables it again on close. The static sprites are shared by every dialog subclass for
 * frames, cursors and text.
 */
package unnamed;

public class Dialog extends Widget {
    public boolean canClose = true;
    public static AnimatedSprite uiSprite = new AnimatedSprite("/res/ui/uiSpriteX.sprite", "/res/ui/uiSpriteX.png");
    public static AnimatedSprite runUiSprite = new AnimatedSprite("/res/ui/runUISpriteX.sprite","/res/ui/runUISpriteX.png");
    public static AnimatedSprite fontSprite = new AnimatedSprite("/res/ui/font.sprite","/res/ui/font.png");
    public Widget parent; // 父级控件

    /**
     * The parent is stored before the push so that close() can enable it again. A null parent only
     * pushes the dialog.
     */
    public void open(Widget parent) {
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

    /**
     * A press matching mask 8192 closes the dialog, and subclasses that call super.onTick()
     * inherit this back action.
     */
    public void onTick() {
        if (Input.isPressed(8192)) {
            close();
        }
    }

    public void drawTo(TranslatedCanvas gfx) {
    }

    /**
     * Because this is final and returns false, no dialog subclass can handle pointer presses.
     */
    public final boolean onMouseDown(int x, int y) {
        return false;
    }

    public final boolean onMouseUp(int x, int y) {
        return false;
    }

    public void setVisible(boolean visible) {
    }
}
