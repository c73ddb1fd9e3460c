// Stand-in for the outside library class com.zenvonor.swt.common.filter.QueryExpression (not available to this build).
package com.zenvonor.swt.common.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a parsed query. Leaves (Identifier, Literal) hold a name or a value. An Operator node
 * holds its Operator as value and its operands as children: one for a prefix operator, two for an
 * infix one, three for between (value, low, high), and for in the tested value followed by the
 * list. A Function node holds its name as value and its arguments as children.
 */
public class QueryExpression {

    private final ExpressionType expressionType;
    private final Object value;
    private final List<QueryExpression> children = new ArrayList<QueryExpression>();

    public QueryExpression(final ExpressionType expressionType, final Object value) {
        this.expressionType = expressionType;
        this.value = value;
    }

    /**
     * An operator node; a null right operand is left out, which gives a prefix node or one whose
     * further operands are added afterwards.
     */
    public QueryExpression(final QueryExpression left, final Operator operator, final QueryExpression right) {
        this(ExpressionType.Operator, operator);
        children.add(left);
        if (right != null) {
            children.add(right);
        }
    }

    /**
     * identifier op literal, e.g. ("x", EQUALS, 1) for x eq 1.
     */
    public static QueryExpression identifierOpLiteral(final String identifier, final Operator operator, final Object literal) {
        return new QueryExpression(new QueryExpression(ExpressionType.Identifier, identifier), operator,
                new QueryExpression(ExpressionType.Literal, literal));
    }

    /**
     * @return this and other, as a new node
     */
    public QueryExpression and(final QueryExpression other) {
        return new QueryExpression(this, Operator.AND, other);
    }

    /**
     * @return this or other, as a new node
     */
    public QueryExpression or(final QueryExpression other) {
        return new QueryExpression(this, Operator.OR, other);
    }

    /**
     * Appends an argument of a function call or an element of an in list.
     */
    public void addArgument(final QueryExpression argument) {
        children.add(argument);
    }

    /**
     * Appends the upper bound of a between, after the tested value and the lower bound.
     */
    public void addBetweenAnd(final QueryExpression upperBound) {
        children.add(upperBound);
    }

    public ExpressionType getExpressionType() {
        return expressionType;
    }

    /**
     * @return the name of an identifier or function, the value of a literal, the Operator of an
     *         operator node
     */
    public Object getValue() {
        return value;
    }

    /**
     * @return the operands or arguments in order; empty for a leaf, never null
     */
    public List<QueryExpression> getChildren() {
        return children;
    }

    /**
     * A leaf gives its bare value; other nodes are written as operator or function followed by
     * their children in brackets, e.g. and(eq(name, Smith), gt(balance, 100)).
     */
    @Override
    public String toString() {
        if (expressionType != ExpressionType.Operator && expressionType != ExpressionType.Function) {
            return String.valueOf(value);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(expressionType == ExpressionType.Operator ? ((Operator) value).getText() : String.valueOf(value));
        sb.append('(');
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(children.get(i));
        }
        sb.append(')');
        return sb.toString();
    }
}
