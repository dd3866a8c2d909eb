package unnamed;

/**
 * Does nothing.
 */
public final class Placeholder {

    /**
     * The text is passed on but never stored.
     */
    public Placeholder() {
        this("7键查看");
    }

    /**
     * This constructor does nothing by itself.
     */
    public Placeholder(String description) {
    }
}
