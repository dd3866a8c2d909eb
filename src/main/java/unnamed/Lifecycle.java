package unnamed;

public interface Lifecycle {
    byte getKind();

    void reset();

    void tick();
}
