/*
 * Holds one script token or value: an operator, a local or global variable reference with
 * subscript nodes, a call reference, or an int, string or boolean literal. read decodes it from
 * script bytecode, and the three value constructors build literals directly. save writes only the
 * literal kinds, and load reads them back with the same decoder. applyOp, isBooleanOp and
 * isComparison let the evaluator tell and apply the operators.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 脚本的记号与值
 *
 * 字节格式 (read, 脚本字节码):
 *   byte kind
 *   kind 0 运算符:   byte code  (1 + 2 - 3 * 4 / 5 > 6 < 8 >= 9 <= 10 != 11 ! 12 && 13 || 14 ( 15 ) 16 ==)
 *   kind 1 局部变量, kind 6 全局变量: short slot, byte n, n x 下标节点 (ScriptNode, 不带行号, 一般为 return 节点)
 *   kind 2 整数:     int
 *   kind 3 字符串:   UTF
 *   kind 4 调用引用: byte 子节点下标
 *   kind 5 布尔:     boolean
 * save / load (StoreEntry) 用同一格式, 只写 kind 2 / 3 / 5.
 */
public final class ScriptValue {
    public byte kind;
    /**
     * It is reused per kind: operator code, variable slot, integer literal or child index.
     */
    public int intValue;
    public boolean boolValue;
    public String text;
    /**
     * Set only for + - * /, with lower numbers done first: * and / get 1, - gets 2, + gets 3;
     * every other token keeps 0.
     */
    public byte priority;
    /**
     * Filled only for variable kinds 1 and 6, one ScriptNode per subscript.
     */
    public final Vector indices = new Vector();

    public ScriptValue() {
    }

    public ScriptValue(int value) {
        this.kind = 2;
        this.intValue = value;
    }

    public ScriptValue(boolean value) {
        this.kind = 5;
        this.boolValue = value;
    }

    public ScriptValue(String value) {
        this.kind = 3;
        this.text = value;
    }

    public final void read(DataInputStream in) throws IOException {
        this.kind = in.readByte();
        switch (this.kind) {
        case 0:
            this.intValue = in.readByte();
            // 乘除先算, 加在减之后
            if (this.intValue == 3 || this.intValue == 4) {
                this.priority = 1;
            } else if (this.intValue == 2) {
                this.priority = 2;
            } else if (this.intValue == 1) {
                this.priority = 3;
            }
            break;
        case 1:
        case 6:
            this.intValue = in.readShort();
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                ScriptNode node = new ScriptNode();
                // false reads each subscript node without a line number, as the format describes.
                node.read(in, false);
                this.indices.addElement(node);
            }
            break;
        case 2:
            this.intValue = in.readInt();
            break;
        case 3:
            this.text = in.readUTF();
            break;
        case 4:
            this.intValue = in.readByte();
            break;
        case 5:
            this.boolValue = in.readBoolean();
            break;
        // An unknown kind reads no payload and leaves the fields unchanged.
        default:
            break;
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.kind);
        // Only kinds 2, 3 and 5 write a payload; any other kind writes just its kind byte.
        switch (this.kind) {
        case 2:
            out.writeInt(this.intValue);
            break;
        case 3:
            out.writeUTF(this.text);
            break;
        case 5:
            out.writeBoolean(this.boolValue);
            break;
        default:
            break;
        }
    }

    public final void load(DataInputStream in) throws IOException {
        this.read(in);
    }

    /**
     * intValue is the operator code: code 2 with a = 10 and b = 4 gives 6; code 4 divides as
     * integers, so 7 / 2 gives 3; codes outside 1 to 4 give 0.
     */
    public final int applyOp(int a, int b) {
        switch (this.intValue) {
        case 1:
            return a + b;
        case 2:
            return a - b;
        case 3:
            return a * b;
        case 4:
            return a / b;
        default:
            return 0;
        }
    }

    /**
     * 比较与逻辑运算符
     */
    public final boolean isBooleanOp() {
        // Codes 5 to 13 and 16 cover the comparisons, !, && and ||.
        return this.kind == 0 && (this.intValue >= 5 && this.intValue <= 13 || this.intValue == 16);
    }

    /**
     * 比较运算符: 两边先按算术求值
     */
    public final boolean isComparison() {
        // The same set as isBooleanOp minus 11, 12 and 13 (!, &&, ||).
        return this.kind == 0 && (this.intValue >= 5 && this.intValue <= 10 || this.intValue == 16);
    }

    public final String toString() {
        switch (this.kind) {
        case 3:
            return this.text;
        case 5:
            return String.valueOf(this.boolValue);
        default:
            // Every kind but string and boolean prints intValue, so an operator token prints its
            // code.
            return String.valueOf(this.intValue);
        }
    }
}
