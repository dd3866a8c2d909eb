/*
 * Holds one expression as a Vector of ScriptValue tokens, which ScriptEngine reduces. load reads a
 * signed byte count and then that many tokens from the stream. On an IOException the trace is
 * printed and the tokens read so far are kept.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ExprList {
    public final Vector items = new Vector();

    private final void addItem(ScriptValue item) {
        this.items.addElement(item);
    }

    public final void load(DataInputStream input) {
        try {
            byte count = input.readByte();

            for(int i = 0; i < count; ++i) {
                final ScriptValue item = new ScriptValue();
                item.read(input);
                this.addItem(item);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
