package unnamed;

public interface Lifecycle {
    byte getSide();

    void onHit();

    void onActionEnd();
}
