/*
 * Calls prepare() before opening and counts delay down once per tick. When delay reaches zero it
 * starts run() on a new thread, so a delay of 0 never starts it.
 */
package unnamed;

/**
 * 延时对话框: 打开后挡住输入 delay 帧, 然后由线程执行 run() 收尾
 */
public abstract class DelayTask extends Dialog implements Runnable {
    public int delay;

    public abstract void prepare();

    public void open(Widget parent) {
        this.prepare();
        super.open(parent);
    }

    public void onTick() {
        if (this.delay > 0 && --this.delay == 0) {
            new Thread(this).start();
        }
    }

    public final void reset() {
        this.close();
    }
}
