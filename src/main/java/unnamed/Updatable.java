package unnamed;

/**
 * <p>an interface for updatables.</p>
 */
public interface Updatable {

    /**
     * 更新
     */
    void update();

    /**
     * Handle completion status.
     */
    void complete();

    void tick();
}
