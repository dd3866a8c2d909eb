package unnamed;

import java.util.Vector;

/**
 * Handles script commands that print, pick random numbers, build resource paths, run garbage
 * collection, and get or set GameData variables and flags. Arguments come off the end of the args
 * Vector through ScriptEngine.popLast, so the last argument is taken first.
 */
public final class ScriptCommandHandler implements CommandHandler {
    public final boolean accepts(final int command) {
        // Accepts commands 1 to 9, but pick only handles 1 to 7, so commands 8 and 9 return null.
        if (command > 0 && command < 10) {
            return true;
        }
        return false;
    }

    public final Object pick(final Vector args, final int command) {
        switch (command) {
            case 1: {
                return this.printArgs(args);
            }
            case 2: {
                // The last argument is the bound. If there is only one argument, a null second
                // value selects randomBelow. With two arguments, the last one and the one before
                // it are passed to randomRange in that order.
                final ScriptValue bound = (ScriptValue) ScriptEngine.popLast(args);
                final Object second;
                if ((second = ScriptEngine.popLast(args)) == null) {
                    return new ScriptValue(GameUtil.randomBelow(bound.intValue));
                }
                return new ScriptValue(GameUtil.randomRange(bound.intValue, ((ScriptValue) second).intValue));
            }
            case 3: {
                return this.makePath(args);
            }
            case 4: {
                runGc();
                break;
            }
            case 5: {
                return GameData.getVariable(ScriptEngine.popLast(args).toString());
            }
            case 6: {
                // Pops the name, then the value, then an optional saved flag that defaults to
                // false. It prints a debug line before storing the variable.
                final String name = ScriptEngine.popLast(args).toString();
                final Object value = ScriptEngine.popLast(args);
                final Object flag;
                final boolean saved = (flag = ScriptEngine.popLast(args)) != null && ((ScriptValue) flag).boolValue;
                System.out.println(new StringBuffer().append(name).append("保存:").append(saved).toString());
                GameData.putVariable(name, (ScriptValue) value, saved);
                break;
            }
            case 7: {
                GameData.addFlag(((ScriptValue) ScriptEngine.popLast(args)).intValue);
                break;
            }
        }
        return null;
    }

    private final Object printArgs(final Vector args) {
        final Object arg;
        final String s;
        if ((s = ((arg = ScriptEngine.popLast(args)) == null) ? null : arg.toString()) == null) {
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

    /**
     * The last argument is the folder number and the one before it is the file name. The call
     * returns the path built from them, wrapped as a ScriptValue.
     */
    private final Object makePath(final Vector args) {
        final int folder = ((ScriptValue) ScriptEngine.popLast(args)).intValue;
        final String name = ScriptEngine.popLast(args).toString();
        return new ScriptValue(GameUtil.resourcePath((byte)folder, name, (byte)0));
    }
}
