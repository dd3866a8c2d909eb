/*
 * Reads one script record from a binary stream: a short id, a byte parameter count, then a short
 * block count followed by that many ScriptNode blocks read in turn.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptData {

    public int id, paramCount;

    public final Vector blocks = new Vector();

    public final void read(DataInputStream input) {
        try {
            id = input.readShort();
            // an extra short is present when saveScript is configured
            if (GameData.hasConfig("saveScript")) {
                input.readShort();
            }
            paramCount = input.readByte();
            int size = input.readShort();
            for (int i = 0; i < size; i++) {
                ScriptNode block;
                (block = new ScriptNode()).read(input);
                blocks.addElement(block);
            }
        } catch (Exception e) {
            // A read failure is printed and swallowed, so the fields and blocks keep whatever was
            // read before it.
            e.printStackTrace();
        }
    }
}
