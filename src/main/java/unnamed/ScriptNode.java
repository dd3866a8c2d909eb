/*
 * Reads one node of a script tree from a binary stream: a type byte, an optional short id, a
 * payload that depends on the type, then a byte-counted list of ExprList entries and a
 * byte-counted list of child nodes read recursively. Types 5 and 6 end right after their payload
 * and have no entries or children.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptNode {
  public byte type;
  public short id;
  public short value;
  public ScriptValue target;
  public final Vector entries = new Vector(3, 1);

  private final Vector children = new Vector(4, 1);

  public final ScriptNode childAt(int index) {
    return (ScriptNode)this.children.elementAt(index);
  }

  private final void addChild(ScriptNode child) {
    this.children.addElement(child);
  }

  public final void read(DataInputStream in) {
    // An id is read only for the top node, and only when the saveScript config is set; child nodes
    // are always read without one.
    read(in, GameData.hasConfig("saveScript"));
  }

  public final void read(DataInputStream in, boolean hasId) {
    try {
      this.type = in.readByte();
      if (hasId) {
        this.id = in.readShort();
      }
      switch (this.type) {
      case 0:
        this.value = in.readShort();
        break;
      case 2:
      case 3:
        this.target = new ScriptValue();
        this.target.read(in);
        break;
      case 4:
        this.value = in.readShort();
        break;
      case 5:
        this.value = in.readShort();
        return;
      case 1:
      default:
        break;
      case 6:
        return;
      }

      // Counts are signed bytes, so a stored count above 127 reads as negative and the loop adds
      // nothing.
      int exprCount = in.readByte();

      for (int i = 0; i < exprCount; i++) {
        ExprList expr = new ExprList();
        expr.load(in);
        this.entries.addElement(expr);
      }

      int childCount = in.readByte();
      for (int i = 0; i < childCount; i++) {
        ScriptNode child = new ScriptNode();
        child.read(in, false);
        addChild(child);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
