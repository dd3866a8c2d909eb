/*
 * Interprets compiled script. load reads function bodies and a top-level node list from a stream,
 * and execute walks a node vector by index, branching, returning, assigning and calling. Each
 * expression is first resolved into a token list, with variables looked up and nested calls run.
 * evaluateExpr then classifies the operand kinds and reduces the tokens in place at the front of a
 * Vector with reduceArithmetic, flattenExpression or reduceLogic. A call goes to a loaded script
 * function with a fresh local list, or else to the first registered handler that accepts its id,
 * while globals persist across every call on one engine.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptEngine {
    /**
     * Top-level node list filled by load in stream order; each function keeps its own node list in
     * its blocks.
     */
    public final Vector actions;
    private final Vector functions;
    /**
     * Global variable slots shared by every function run on this engine; variable tokens and
     * targets of kind 6 use these, all other kinds use the caller's locals.
     */
    private final ItemList globals;
    /**
     * callFunction checks these in registration order, and the static builtins handler is always
     * first because the constructor registers it.
     */
    private final Vector handlers;
    /**
     * One instance shared by all engines, created in the static initialiser.
     */
    private static final ScriptCommandHandler builtins;

    public ScriptEngine() {
        this.actions = new Vector();
        this.functions = new Vector();
        this.globals = new ItemList();
        this.handlers = new Vector();
        this.registerHandler(builtins);
    }

    public final void registerHandler(CommandHandler handler) {
        this.handlers.addElement(handler);
    }

    /**
     * Reads a signed byte function count and then a signed short node count, so a negative count
     * reads nothing. The stream is closed after a complete read. On an IOException the trace is
     * printed and whatever was read so far stays in the lists.
     */
    public final void load(DataInputStream input) {
        try {
            int count = input.readByte();

            int i;
            for(i = 0; i < count; ++i) {
                ScriptData function;
                (function = new ScriptData()).read(input);
                this.functions.addElement(function);
            }

            count = input.readShort();

            for(i = 0; i < count; ++i) {
                ScriptNode node;
                (node = new ScriptNode()).read(input);
                this.actions.addElement(node);
            }

            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs nodes from start until one returns or the index passes the end, which gives null. Jump
     * targets in node.value are absolute indices into the same vector, and continue skips the
     * increment, so a target at or beyond size ends the run. Any exception from a node is caught
     * here, printed with that node's id, and turned into a null result, so it never reaches the
     * caller.
     */
    public final Object execute(ItemList locals, Vector nodes, int start) throws Exception {
        int index = start;
        ScriptNode node = null;

        while(index < nodes.size()) {
            try {
                switch((node = (ScriptNode)nodes.elementAt(index)).type) {
                    case 0:
                        // conditional: jump when the condition is false
                        if (!((ScriptValue)this.evaluateFirst(node, locals)).boolValue) {
                            index = node.value;
                            continue;
                        }
                        break;
                    case 1:
                        // Returns the first expression's value; a return node with no expression
                        // yields null.
                        return this.evaluateFirst(node, locals);
                    case 2:
                    // Type 2 also adds a new slot to the scope before storing; type 3 only stores,
                    // see assign.
                    case 3:
                        this.assign(node, locals);
                        break;
                    case 4:
                        // The call's result is discarded here; only calls inside expressions use
                        // their value.
                        this.callFunction(node, locals);
                        break;
                    case 5:
                        index = node.value;
                        continue;
                    default:
                        break;
                }

                ++index;
            } catch (Exception e) {
                System.out.println("行号:" + node.id + "," + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Single-step form of execute: performs one node and returns the index to run next. A type 1
     * node, which ends execute, only advances the index here. Exceptions are not caught, so they
     * reach the caller.
     */
    public final int step(ItemList locals, ScriptNode node, int index) throws Exception {
        switch(node.type) {
            case 0:
                if (!((ScriptValue)this.evaluateFirst(node, locals)).boolValue) {
                    return node.value;
                }
                break;
            case 2:
            case 3:
                this.assign(node, locals);
                break;
            case 4:
                this.callFunction(node, locals);
                break;
            case 5:
                return node.value;
            default:
                break;
        }

        ++index;
        return index;
    }

    public final boolean runFunction(int id) {
        return this.runFunctionWith(id, new ItemList());
    }

    /**
     * Returns false when no loaded function has the id. Because execute catches errors from its
     * own nodes, a function that stops on such an error still returns true here. The function's
     * return value is discarded.
     */
    public final boolean runFunctionWith(int id, ItemList locals) {
        ScriptData function;
        if ((function = this.findFunction(id)) != null) {
            try {
                this.execute(locals, function.blocks, 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Drains every token and appends the toString of each non-kind-0 token in order, so operator
     * tokens are dropped. It leaves one value built from the resulting text. For example, [A, op,
     * B] becomes one value holding A's text followed by B's.
     */
    private static final void flattenExpression(Vector tokens) {
        StringBuffer buffer = new StringBuffer();

        while(tokens.size() > 0) {
            ScriptValue token;
            if ((token = (ScriptValue)popFirst(tokens)).kind != 0) {
                buffer.append(token.toString());
            }
        }

        pushFirst(tokens, new ScriptValue(buffer.toString()));
    }

    /**
     * Performs one reduction step at the front of the token vector and leaves the rest in place;
     * evaluateExpr calls it until one token remains. Numbers are kind 2, and operators are kind 0
     * with an int code and a priority, where a lower number binds tighter. Priority 1 applies at
     * once, while priorities 2 to 5 wait when the next operator has a smaller number. A code 14
     * token is reduced through to a matching code 15 and then unwrapped.
     */
    private static final void reduceArithmetic(Vector tokens) {
        if (tokens.size() == 1) {
            return;
        }

        ScriptValue first;
        if ((first = (ScriptValue)popFirst(tokens)).kind == 0) {
            switch(first.intValue) {
                // A leading code 1 token is dropped and the rest reduced.
                case 1:
                    reduceArithmetic(tokens);
                    break;
                // A leading code 2 token before a number becomes the negated number, e.g. [code 2,
                // 5] gives [-5]. Before anything else, the rest is reduced first and the code 2
                // token is put back.
                case 2: {
                    ScriptValue next;
                    if ((next = (ScriptValue)popFirst(tokens)).kind == 2) {
                        pushFirst(tokens, new ScriptValue(-next.intValue));
                        break;
                    }

                    pushFirst(tokens, next);
                    reduceArithmetic(tokens);
                    pushFirst(tokens, first);
                    reduceArithmetic(tokens);
                    break;
                }
                // Reduces what follows code 14; if that leaves one value followed by code 15, both
                // markers are dropped, e.g. [14, 7, 15] gives [7]. Otherwise every token is put
                // back in order for another pass.
                case 14: {
                    reduceArithmetic(tokens);
                    ScriptValue inner = (ScriptValue)popFirst(tokens);
                    ScriptValue closing;
                    if ((closing = (ScriptValue)popFirst(tokens)).intValue == 15) {
                        pushFirst(tokens, inner);
                        break;
                    }

                    pushFirst(tokens, closing);
                    pushFirst(tokens, inner);
                    pushFirst(tokens, first);
                    reduceArithmetic(tokens);
                    break;
                }
                default:
                    break;
            }

            return;
        }

        if (first.kind == 2) {
            // A number at the front is taken together with the operator and right-hand token after
            // it.
            ScriptValue operator = (ScriptValue)popFirst(tokens);
            ScriptValue second = (ScriptValue)popFirst(tokens);
            byte priority;
            switch(priority = operator.priority) {
                // Applies at once when the right side is already a number. Otherwise the right
                // side is reduced first, for example a code 2 negation or a code 14 group, and the
                // number and operator are put back.
                case 1:
                    if (second.kind == 2) {
                        pushFirst(tokens, new ScriptValue(operator.applyOp(first.intValue, second.intValue)));
                        break;
                    }

                    pushFirst(tokens, second);
                    reduceArithmetic(tokens);
                    pushFirst(tokens, operator);
                    pushFirst(tokens, first);
                    reduceArithmetic(tokens);
                    break;
                case 2:
                case 3:
                case 4:
                case 5: {
                    // reduce now only if the following operator does not bind tighter
                    int reduceNow = 0;
                    if (second.kind == 2) {
                        if (tokens.size() == 0) {
                            reduceNow = 1;
                        } else {
                            ScriptValue next;
                            if ((next = (ScriptValue)popFirst(tokens)) != null) {
                                // Equal priority also reduces now, so same-level operators go left
                                // to right. In a op(3) b op(2) c, priority 2 is not >= 3, so b
                                // op(2) c is reduced first and op(3) is then applied to a and the
                                // result.
                                if (next.priority >= priority || next.intValue == 15) {
                                    reduceNow = 1;
                                }

                                pushFirst(tokens, next);
                            }
                        }
                    }

                    if (reduceNow != 0) {
                        pushFirst(tokens, new ScriptValue(operator.applyOp(first.intValue, second.intValue)));
                        break;
                    }

                    pushFirst(tokens, second);
                    reduceArithmetic(tokens);
                    pushFirst(tokens, operator);
                    pushFirst(tokens, first);
                    reduceArithmetic(tokens);
                    break;
                }
                default:
                    break;
            }

            // When the token after the number is code 15, the popped tokens are put back in order
            // so the enclosing code 14 step finds the value followed by 15. second is null when 15
            // was the last token.
            if (operator.intValue == 15) {
                if (second != null) {
                    pushFirst(tokens, second);
                }

                pushFirst(tokens, operator);
                pushFirst(tokens, first);
            }
        }
    }

    /**
     * Logic counterpart of reduceArithmetic, run after evaluateExpr has reduced each comparison's
     * sides to single numbers. Each call does one step at the front: it compares two numbers, or
     * combines booleans (kind 5). Code 12 binds tighter than code 13, because a code 13 step waits
     * while the next token is code 12. Code 11 negates the boolean after it.
     */
    private static final void reduceLogic(Vector tokens) {
        if (tokens.size() == 1) {
            return;
        }

        ScriptValue first;
        if ((first = (ScriptValue)popFirst(tokens)).kind == 0) {
            if (first.intValue == 14) {
                reduceLogic(tokens);
                ScriptValue inner = (ScriptValue)popFirst(tokens);
                ScriptValue closing;
                if ((closing = (ScriptValue)popFirst(tokens)).kind == 0 && closing.intValue == 15) {
                    pushFirst(tokens, inner);
                } else {
                    pushFirst(tokens, closing);
                    pushFirst(tokens, inner);
                    pushFirst(tokens, first);
                    reduceLogic(tokens);
                }
                return;
            }

            if (first.intValue == 11) {
                ScriptValue operand;
                // If the operand is not yet a boolean, such as a group or a comparison, the rest
                // is reduced first and code 11 is put back for another pass.
                if ((operand = (ScriptValue)popFirst(tokens)).kind == 5) {
                    pushFirst(tokens, new ScriptValue(!operand.boolValue));
                } else {
                    pushFirst(tokens, operand);
                    reduceLogic(tokens);
                    pushFirst(tokens, first);
                    reduceLogic(tokens);
                }
                return;
            }
        } else if (first.kind == 2) {
            // Compares two numbers by the operator's code, and an unlisted code yields false; e.g.
            // [3, code 6, 7] gives true since 3 < 7.
            int left = first.intValue;
            ScriptValue operator = (ScriptValue)popFirst(tokens);
            ScriptValue second;
            int right = (second = (ScriptValue)popFirst(tokens)).intValue;
            boolean result = false;
            switch(operator.intValue) {
                case 5:
                    result = left > right;
                    break;
                case 6:
                    result = left < right;
                    break;
                case 8:
                    result = left >= right;
                    break;
                case 9:
                    result = left <= right;
                    break;
                case 10:
                    result = left != right;
                    break;
                case 16:
                    result = left == right;
                    break;
                default:
                    break;
            }

            pushFirst(tokens, new ScriptValue(result));
        } else if (first.kind == 5) {
            ScriptValue operator = (ScriptValue)popFirst(tokens);
            ScriptValue second = (ScriptValue)popFirst(tokens);
            switch(operator.intValue) {
                case 12:
                    // Combines at once when the right side is a boolean; otherwise that side is
                    // reduced first.
                    if (second.kind == 5) {
                        boolean result = first.boolValue && second.boolValue;
                        pushFirst(tokens, new ScriptValue(result));
                        return;
                    }

                    pushFirst(tokens, second);
                    reduceLogic(tokens);
                    pushFirst(tokens, operator);
                    pushFirst(tokens, first);
                    reduceLogic(tokens);
                    return;
                case 13: {
                    int reduceNow = 0;
                    // For [true, 13, false, 12, false] the next token is code 12, so false 12
                    // false is reduced to false first, and then true 13 false gives true.
                    if (second.kind == 5) {
                        if (tokens.size() == 0) {
                            reduceNow = 1;
                        } else {
                            ScriptValue next;
                            if ((next = (ScriptValue)popFirst(tokens)).kind == 0 && next.intValue != 12) {
                                reduceNow = 1;
                            }

                            pushFirst(tokens, next);
                        }
                    }

                    if (reduceNow != 0) {
                        boolean result = first.boolValue || second.boolValue;
                        pushFirst(tokens, new ScriptValue(result));
                        return;
                    }

                    pushFirst(tokens, second);
                    reduceLogic(tokens);
                    pushFirst(tokens, operator);
                    pushFirst(tokens, first);
                    reduceLogic(tokens);
                    return;
                }
                // As in reduceArithmetic, a boolean followed by code 15 is put back unchanged for
                // the enclosing code 14 step.
                case 15:
                    if (second != null) {
                        pushFirst(tokens, second);
                    }

                    pushFirst(tokens, operator);
                    pushFirst(tokens, first);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Evaluates only the node's first expression; returns null when the node has none.
     */
    private final Object evaluateFirst(ScriptNode node, ItemList locals) throws Exception {
        Vector entries;
        return (entries = node.entries).size() > 0 ? this.evaluateExpr(node, (ExprList)entries.elementAt(0), locals) : null;
    }

    /**
     * Resolves the expression to a token list, then picks a mode from the operand kinds found. The
     * flag bits are 1 for kind 2, 2 for kind 3, 4 for kind 5, 8 for a NestedArray, 16 for a
     * boolean-operator token, and 32 for anything else, including null.
     */
    private final Object evaluateExpr(ScriptNode node, ExprList expr, ItemList locals) throws Exception {
        Vector tokens = this.resolveArguments(node, expr, locals);
        // collect the kinds of operands to decide how the expression is reduced
        short typeFlags = 0;

        int resultType;
        for(int i = 0; i < tokens.size(); ++i) {
            Object item;
            if (isToken(item = tokens.elementAt(i))) {
                switch(((ScriptValue)item).kind) {
                    case 0:
                        if (((ScriptValue)item).isBooleanOp()) {
                            typeFlags |= 16;
                        }
                        break;
                    case 2:
                        typeFlags |= 1;
                        break;
                    case 3:
                        typeFlags |= 2;
                        break;
                    case 5:
                        typeFlags |= 4;
                        break;
                    default:
                        break;
                }
            } else if (isArray(item)) {
                typeFlags |= 8;
            } else {
                typeFlags |= 32;
            }
        }

        // Numbers alone, with any non-boolean operators, reduce arithmetically. Any kind 3 without
        // bits 16 and 32 concatenates. An array alone or an other value alone is returned as is.
        // Booleans or boolean operators without bits 2, 8 and 32 use logic mode. Every other mix
        // throws, and so does an expression with no operands at all.
        if ((typeFlags & 1) != 0 && (typeFlags & 2) == 0 && (typeFlags & 8) == 0 && (typeFlags & 4) == 0 && (typeFlags & 16) == 0 && (typeFlags & 32) == 0) {
            resultType = 1;
        } else if ((typeFlags & 2) != 0 && (typeFlags & 16) == 0 && (typeFlags & 32) == 0) {
            resultType = 2;
        } else if ((typeFlags & 4) == 0 && (typeFlags & 16) == 0 || (typeFlags & 2) != 0 || (typeFlags & 8) != 0 || (typeFlags & 32) != 0) {
            if ((typeFlags & 8) != 0 && (typeFlags & 2) == 0 && (typeFlags & 1) == 0 && (typeFlags & 4) == 0 && (typeFlags & 16) == 0 && (typeFlags & 32) == 0) {
                resultType = 8;
            } else {
                if ((typeFlags & 32) == 0 || (typeFlags & 8) != 0 || (typeFlags & 2) != 0 || (typeFlags & 1) != 0 || (typeFlags & 4) != 0 || (typeFlags & 16) != 0) {
                    throw new Exception("类型错误！");
                }

                resultType = 32;
            }
        } else {
            resultType = 4;
        }

        Object result = null;
        switch(resultType) {
            case 1:
                // Each pass reduces at the front, and the loop ends when one number remains.
                while(tokens.size() > 1) {
                    reduceArithmetic(tokens);
                }

                result = popLast(tokens);
                break;
            case 2:
                flattenExpression(tokens);
                result = popLast(tokens);
                break;
            // Rebuilds the tokens into operands. At each comparison token, the arithmetic just
            // before it is reduced to one number, back to a boolean operator or an unmatched code
            // 14. The arithmetic just after it is reduced the same way, up to a boolean operator
            // or an unmatched code 15. For example, [a, op, b, cmp, c] becomes [a op b, cmp, c]
            // before reduceLogic runs.
            case 4: {
                Vector operands = new Vector();
                Vector pending = new Vector();

                while(tokens.size() > 0) {
                    ScriptValue token = (ScriptValue)popFirst(tokens);
                    pending.removeAllElements();
                    if (token.kind == 0 && token.isComparison()) {
                        // reduce the arithmetic part on the left of the operator
                        int depth = 0;

                        while(operands.size() > 0) {
                            ScriptValue previous;
                            // Walking backwards, code 15 raises the depth and code 14 lowers it,
                            // so a matched pair stays in the arithmetic part. The stop token is
                            // appended back to operands rather than taken into pending.
                            if ((previous = (ScriptValue)popLast(operands)).kind == 0) {
                                if (previous.intValue == 15) {
                                    ++depth;
                                }

                                if (previous.isBooleanOp() || previous.intValue == 14 && depth == 0) {
                                    appendItem(operands, previous);
                                    break;
                                }

                                if (previous.intValue == 14) {
                                    --depth;
                                }
                            }

                            // pushFirst keeps the collected tokens in their original left-to-right
                            // order.
                            pushFirst(pending, previous);
                        }

                        while(pending.size() > 1) {
                            reduceArithmetic(pending);
                        }

                        if (pending.size() > 0) {
                            appendItem(operands, popFirst(pending));
                        }
                    }

                    appendItem(operands, token);
                    pending.removeAllElements();
                    if (token.kind == 0 && token.isComparison()) {
                        // reduce the arithmetic part on the right of the operator
                        int depth = 0;

                        while(tokens.size() > 0) {
                            ScriptValue next;
                            if ((next = (ScriptValue)popFirst(tokens)).kind == 0) {
                                byte code;
                                // Mirrors the backward scan: code 14 raises the depth, and a
                                // boolean operator or an unmatched code 15 is returned to the
                                // input and ends the scan.
                                if ((code = (byte)next.intValue) == 14) {
                                    ++depth;
                                }

                                if (next.isBooleanOp() || code == 15 && depth == 0) {
                                    pushFirst(tokens, next);
                                    break;
                                }

                                if (code == 15) {
                                    --depth;
                                }
                            }

                            appendItem(pending, next);
                        }

                        while(pending.size() > 1) {
                            reduceArithmetic(pending);
                        }

                        if (pending.size() > 0) {
                            appendItem(operands, popFirst(pending));
                        }
                    }
                }

                // Reduces the comparisons and boolean operators one step at a time until a single
                // value is left.
                while(operands.size() > 1) {
                    reduceLogic(operands);
                }

                result = popLast(operands);
                break;
            }
            // The last token is the result.
            case 8:
                result = popLast(tokens);
                break;
            case 32:
                result = popLast(tokens);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Builds the working token list in source order. Literal and operator tokens (kinds 0, 2, 3,
     * 5) are used as they are, and variables (kinds 1 and 6) are looked up. Kind 4 runs the call
     * stored in the node's child at the token's int value and uses its result. Other kinds add
     * null, which evaluateExpr counts as bit 32.
     */
    private final Vector resolveArguments(ScriptNode node, ExprList expr, ItemList locals) throws Exception {
        Vector resolved = new Vector();
        Vector items = expr.items;

        for(int i = 0; i < items.size(); ++i) {
            Object value = null;
            ScriptValue token;
            switch((token = (ScriptValue)items.elementAt(i)).kind) {
                case 0:
                case 2:
                case 3:
                case 5:
                    value = token;
                    break;
                case 1:
                case 6:
                    value = this.resolveValue(token, locals);
                    break;
                case 4:
                    value = this.callFunction(node.childAt(token.intValue), locals);
                    break;
                default:
                    break;
            }

            appendItem(resolved, value);
        }

        return resolved;
    }

    /**
     * Linear search where the first function with the id wins; returns null when none match.
     */
    private final ScriptData findFunction(int id) {
        if (this.functions == null) {
            return null;
        } else {
            for(int i = 0; i < this.functions.size(); ++i) {
                ScriptData function;
                if ((function = (ScriptData)this.functions.elementAt(i)).id == id) {
                    return function;
                }
            }

            return null;
        }
    }

    /**
     * Evaluates every argument expression and drops null results, so later arguments shift
     * forward. pushFirst stores them reversed: expressions e0, e1, e2 give [e2, e1, e0], which is
     * what a handler's pick receives. A loaded script function with the id is preferred over any
     * handler.
     */
    private final Object callFunction(ScriptNode node, ItemList locals) throws Exception {
        Vector entries = node.entries;
        Vector args = new Vector();
        if (entries.size() > 0) {
            for(int i = 0; i < entries.size(); ++i) {
                Object arg;
                if ((arg = this.evaluateExpr(node, (ExprList)entries.elementAt(i), locals)) != null) {
                    pushFirst(args, arg);
                }
            }
        }

        ScriptData function;
        if ((function = this.findFunction(node.value)) == null) {
            // Handlers are asked in registration order; the first that accepts the id handles the
            // call, and if none accepts, an exception is thrown.
            for(int i = 0; i < this.handlers.size(); ++i) {
                CommandHandler handler;
                if ((handler = (CommandHandler)this.handlers.elementAt(i)).accepts(node.value)) {
                    return handler.pick(args, node.value);
                }
            }

            throw new Exception("找不到函数号:" + node.value);
        } else {
            // The function gets a fresh local list, so it sees the engine globals but none of the
            // caller's locals. popLast takes the arguments back in source order, e0 first, and
            // yields null for any missing up to paramCount; extra arguments are ignored. With no
            // arguments at all, no parameter slots are added.
            ItemList params = new ItemList();
            if (args.size() > 0) {
                for(int i = 0; i < function.paramCount; ++i) {
                    params.add(popLast(args));
                }
            }

            return this.execute(params, function.blocks, 0);
        }
    }

    private final Object resolveValue(ScriptValue token, ItemList locals) throws Exception {
        return this.resolveVariable(token, locals, false);
    }

    /**
     * Kind 6 reads a global slot and any other kind a local slot, indexed by the token's int
     * value. A slot holding the Integer placeholder that assign adds on declaration throws unless
     * declaring is true. A null value is returned as null.
     */
    private final Object resolveVariable(ScriptValue token, ItemList locals, boolean declaring) throws Exception {
        Object value;
        int slot = token.intValue;
        if (token.kind == 6) {
            value = this.globals.get(slot);
        } else {
            value = locals.get(slot);
        }

        if (value != null) {
            if (!declaring && value instanceof Integer) {
                throw new Exception("没找到变量！");
            } else {
                return value;
            }
        } else {
            return null;
        }
    }

    /**
     * For each position i, runs the node list from i onward and takes the int of the value it
     * returns.
     */
    private final int[] evaluateInts(ItemList locals, Vector nodes) throws Exception {
        int[] values = new int[nodes.size()];

        for(int i = 0; i < values.length; ++i) {
            values[i] = ((ScriptValue)this.execute(locals, nodes, i)).intValue;
        }

        return values;
    }

    /**
     * Evaluates the target's indices first; they serve as the dimensions of a new array for type 2
     * and as the element position when storing. Type 2 adds a new scope entry: a NestedArray built
     * from the indices, or an Integer(0) placeholder when there are none. Then, if the node's
     * expression has a non-null value, it is stored into the slot, or into the array element when
     * indices were given and the slot already holds a value.
     */
    private final void assign(ScriptNode node, ItemList locals) throws Exception {
        ScriptValue target = node.target;
        int[] indices = null;
        Vector indexNodes;
        if ((indexNodes = target.indices).size() > 0) {
            indices = this.evaluateInts(locals, indexNodes);
        }

        ItemList scope = target.kind == 6 ? this.globals : locals;
        if (node.type == 2) {
            NestedArray array = null;
            if (indices != null) {
                array = new NestedArray(indices);
            }

            if (array == null) {
                scope.add(new Integer(0));
            } else {
                scope.add(array);
            }
        }

        Vector entries;
        if ((entries = node.entries).size() > 0) {
            int slot = target.intValue;
            // declaring is true for type 2, so the placeholder just added reads without error; a
            // type 3 store into a slot still holding the placeholder throws here.
            Object current = this.resolveVariable(target, locals, node.type == 2);
            Object value;
            // A null value leaves the slot unchanged.
            if ((value = this.evaluateFirst(node, locals)) != null) {
                if (current != null) {
                    if (indices != null) {
                        ((NestedArray)current).set(indices, value);
                        return;
                    }

                    scope.set(slot, value);
                    return;
                }

                // With no current value the value goes straight into the slot, even when indices
                // were given.
                scope.set(slot, value);
            }
        }

    }

    private static final boolean isArray(Object value) {
        return value instanceof NestedArray;
    }

    private static final boolean isToken(Object value) {
        return value instanceof ScriptValue;
    }

    /**
     * Both pop helpers return null on an empty vector instead of throwing, which the reducers
     * check, e.g. second is null when an operator was the last token.
     */
    private static final Object popFirst(Vector vector) {
        if (vector.size() <= 0) {
            return null;
        } else {
            Object item = vector.firstElement();
            if (vector.size() > 0) {
                vector.removeElementAt(0);
            }

            return item;
        }
    }

    public static final Object popLast(Vector vector) {
        if (vector.size() <= 0) {
            return null;
        } else {
            Object item = vector.lastElement();
            if (vector.size() > 0) {
                vector.removeElementAt(vector.size() - 1);
            }

            return item;
        }
    }

    /**
     * Inserting at index 0 lets the reducers restore popped tokens to their original order by
     * pushing them back in reverse.
     */
    private static final void pushFirst(Vector vector, Object item) {
        vector.insertElementAt(item, 0);
    }

    private static final void appendItem(Vector vector, Object item) {
        vector.addElement(item);
    }

    static {
        builtins = new ScriptCommandHandler();
    }
}
