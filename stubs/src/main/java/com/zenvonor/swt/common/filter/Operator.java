// Stand-in for the outside library class com.zenvonor.swt.common.filter.Operator (not available to this build).
package com.zenvonor.swt.common.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * An operator of the query language, found by its text. Word operators are registered in lower
 * case; symbols are single characters.
 *
 * Precedence: a lower number binds tighter.
 * <pre>
 *  1  .                                         infix
 *  2  not                                       prefix (unary level: a prefix operand takes only level 1)
 *  3  mul div mod                               infix
 *  4  + -                                       infix ("-" also prefix)
 *  5  eq ne lt le gt ge like in between         infix, not associative
 *  6  and                                       infix
 *  7  or                                        infix
 *  8  ( ) ,                                     "(" prefix: a bracket admits every infix operator
 * </pre>
 * Associative operators may follow one another at the same level (a - b - c groups from the left);
 * a non-associative one ends its level once applied.
 */
public final class Operator {

    private static final Map<String, Operator> BY_TEXT = new HashMap<String, Operator>();

    private static final int INFIX = 1;
    private static final int PREFIX = 2;
    private static final int ASSOCIATIVE = 4;

    static {
        add(OperatorCode.Dot, ".", 1, INFIX | ASSOCIATIVE);
        add(OperatorCode.Not, "not", 2, PREFIX);
        add(OperatorCode.Multiply, "mul", 3, INFIX | ASSOCIATIVE);
        add(OperatorCode.Divide, "div", 3, INFIX | ASSOCIATIVE);
        add(OperatorCode.Modulo, "mod", 3, INFIX | ASSOCIATIVE);
        add(OperatorCode.Plus, "+", 4, INFIX | ASSOCIATIVE);
        add(OperatorCode.Minus, "-", 4, INFIX | PREFIX | ASSOCIATIVE);
        add(OperatorCode.Equals, "eq", 5, INFIX);
        add(OperatorCode.NotEquals, "ne", 5, INFIX);
        add(OperatorCode.LessThan, "lt", 5, INFIX);
        add(OperatorCode.LessOrEqual, "le", 5, INFIX);
        add(OperatorCode.GreaterThan, "gt", 5, INFIX);
        add(OperatorCode.GreaterOrEqual, "ge", 5, INFIX);
        add(OperatorCode.Like, "like", 5, INFIX);
        add(OperatorCode.In, "in", 5, INFIX);
        add(OperatorCode.Between, "between", 5, INFIX);
        add(OperatorCode.And, "and", 6, INFIX | ASSOCIATIVE);
        add(OperatorCode.Or, "or", 7, INFIX | ASSOCIATIVE);
        add(OperatorCode.OpenParen, "(", 8, PREFIX);
        add(OperatorCode.CloseParen, ")", 8, 0);
        add(OperatorCode.Comma, ",", 8, 0);
    }

    public static final Operator EQUALS = lookup("eq");
    public static final Operator GREATER_OR_EQUAL = lookup("ge");
    public static final Operator LESS_OR_EQUAL = lookup("le");
    static final Operator AND = lookup("and");
    static final Operator OR = lookup("or");

    private final OperatorCode code;
    private final String text;
    private final Integer precedence;
    private final int kind;

    private Operator(final OperatorCode code, final String text, final int precedence, final int kind) {
        this.code = code;
        this.text = text;
        this.precedence = precedence;
        this.kind = kind;
    }

    private static void add(final OperatorCode code, final String text, final int precedence, final int kind) {
        BY_TEXT.put(text, new Operator(code, text, precedence, kind));
    }

    /**
     * @param text the operator as written; words must be lower case
     * @return the operator, or null when the text is no operator
     */
    public static Operator lookup(final String text) {
        return text == null ? null : BY_TEXT.get(text);
    }

    public OperatorCode getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public Integer getPrecedence() {
        return precedence;
    }

    public boolean isInfix() {
        return (kind & INFIX) != 0;
    }

    public boolean isPrefix() {
        return (kind & PREFIX) != 0;
    }

    public boolean isAssociative() {
        return (kind & ASSOCIATIVE) != 0;
    }
}
