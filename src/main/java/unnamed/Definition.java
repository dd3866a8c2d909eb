/*
 * Mutable record of public fields; the two-argument constructor fills only name and text, leaving
 * the others zero or null.
 */
package unnamed;

public final class Definition {
    public String name;
    public String text;
    public byte type;
    public int[] values;
    public byte kind;
    public byte group;
    public byte slot;

    public Definition() {
    }

    public Definition(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
