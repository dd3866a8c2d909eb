package unnamed;

import java.util.Vector;

public final class ScriptCommandHandler implements Chooser {
    public final boolean accepts(final int command) {
        if (command > 0 && command < 10) {
            return true;
        }
        return false;
    }

    public final Object pick(final Vector vector, final int command) {
        switch (command) {
            case 1: {
                return this.printArgs(vector);
            }
            case 2: {
                final ScriptValue scriptValue = (ScriptValue) ScriptEngine.popLast(vector);
                final Object second;
                if ((second = ScriptEngine.popLast(vector)) == null) {
                    return new ScriptValue(GameUtil.randomBelow(scriptValue.intValue));
                }
                return new ScriptValue(GameUtil.randomRange(scriptValue.intValue, ((ScriptValue) second).intValue));
            }
            case 3: {
                return this.makeText(vector);
            }
            case 4: {
                runGc();
                break;
            }
            case 5: {
                return GameData.getConfigObject(ScriptEngine.popLast(vector).toString());
            }
            case 6: {
                final String string = ScriptEngine.popLast(vector).toString();
                final Object value = ScriptEngine.popLast(vector);
                final Object flag;
                final boolean saved = (flag = ScriptEngine.popLast(vector)) != null && ((ScriptValue) flag).boolValue;
                System.out.println(new StringBuffer().append(string).append("保存:").append(saved).toString());
                GameData.putEntry(string, (ScriptValue) value, saved);
                break;
            }
            case 7: {
                GameData.addFlag(((ScriptValue) ScriptEngine.popLast(vector)).intValue);
                break;
            }
        }
        return null;
    }

    private final Object printArgs(final Vector vector) {
        final Object arg;
        final String s;
        if ((s = ((arg = ScriptEngine.popLast(vector)) == null) ? null : arg.toString()) == null) {
            System.out.println();
        }
        else {
            System.out.println(s);
        }
        return null;
    }

    public static final void runGc() {
        Runtime.getRuntime().gc();
    }

    private final Object makeText(final Vector vector) {
        final int value = ((ScriptValue) ScriptEngine.popLast(vector)).intValue;
        final String string = ScriptEngine.popLast(vector).toString();
        return new ScriptValue(GameUtil.resourcePath((byte)value, string, (byte)0));
    }
}
