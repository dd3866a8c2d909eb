package unnamed;

/**
 * <p>ActionAnimator 的动作回调.</p>
 */
public interface ActionCallback {

    /**
     * 动作到达命中帧
     */
    void onHitFrame();

    /**
     * 动作2播完 (或没有动作2).
     */
    void complete();

    /**
     * Called after a hit-type action ends and the animator is back in state 0.
     */
    void onActionEnd();
}
