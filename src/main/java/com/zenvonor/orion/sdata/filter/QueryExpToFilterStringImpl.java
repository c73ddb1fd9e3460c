/*
 * Renders a QueryExpression tree as a textual filter string rather than SQL. Identifiers are
 * mapped to field IDs through the Resource, and literals are written inline: quoted strings, plain
 * numbers and yyyyMMdd dates. Operators and functions become bracketed text, but IN and BETWEEN
 * are first rewritten into trees of = joined by OR and of >= AND <=, so the output never contains
 * those keywords. Apart from the resource, the converter keeps no state and collects no bind
 * values.
 */
package com.zenvonor.orion.sdata.filter;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.MalformedURLQueryException;
import com.zenvonor.orion.sdata.servlet.accpac.Resource;
import com.zenvonor.swt.common.filter.Operator;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QueryExpToFilterStringImpl {

    final Resource resource;

    public QueryExpToFilterStringImpl(final Resource genericResource) {
        this.resource = genericResource;
    }

    public String convert(final QueryExpression queryExp) {
        switch (queryExp.getExpressionType()) {
            case Identifier:
                return convertIdentifier((String) queryExp.getValue());

            case Literal:
                return _convertLiteral(queryExp);

            case Operator:
                return _convertOperator(queryExp);

            case Function:
                return convertFunction(queryExp);

            default:
                throw new MalformedURLQueryException(String.format("internal error: expression type = %s", queryExp.getExpressionType()));
        }
    }

    /**
     * Converts an identifier into a String
     * 
     * @param name
     * @return
     */
    protected String convertIdentifier(String name) {
        // With no resource the name passes through unchanged; otherwise the resource's
        // name-to-field-ID mapping decides the output, and no character check or qualification is
        // applied.
        if (resource == null) {
            return name;
        } else {
            return resource.getFieldIDOfName(name);
        }
    }

    /**
     * Converts a literal into a String
     * Ordinary case is the quotation of the string.
     * 
     * @param queryExp
     * @return
     */
    private String _convertLiteral(final QueryExpression queryExp) {
        // The classes are compared exactly, so a subclass of Date is rejected here; numbers use
        // toString, for example Double 2.5 becomes "2.5" and Integer 7 becomes "7".
        if (queryExp.getValue().getClass() == String.class) {
            return doublequote((String) queryExp.getValue());
        } else if (queryExp.getValue().getClass() == Integer.class) {
            return queryExp.getValue().toString();
        } else if (queryExp.getValue().getClass() == Double.class) {
            return queryExp.getValue().toString();
        } else if (queryExp.getValue().getClass() == Date.class) {
            return formatDateTime((Date) queryExp.getValue());
        } else {
            throw new MalformedURLQueryException(String.format("unsupported data type %s", queryExp.getValue().getClass()));
        }
    }

    /**
     * Double quotes a string.
     * 
     * @param value
     * @return
     */
    private String doublequote(final String value) {
        // Backslashes and embedded double quotes are escaped with a backslash, e.g. a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Converts an a date into a string.
     * 
     * @param dateTime
     * @return
     */
    private String formatDateTime(final Date dateTime) {
        // Date only, in the compact yyyyMMdd form
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // A new SimpleDateFormat is built on each call instead of sharing one across threads; it
        // formats in the JVM's default time zone, which decides the calendar day printed.
        return formatter.format(dateTime);
    }

    /**
     * Convert an operator into a filter String
     * 
     * @param queryExp
     * @return
     */
    private String _convertOperator(final QueryExpression queryExp) {
        final Operator op = (Operator) queryExp.getValue();
        switch (op.getCode()) {
            case Dot:
                return _convertInfixNoBracket(queryExp, ".");

            case Plus:
                return _convertInfix(queryExp, "+");

            case Minus:
                // With one child, minus is negation ("(- x)"); with two, it is subtraction.
                return (queryExp.getChildren().size() == 1) ? _convertPrefix(queryExp, "-") : _convertInfix(queryExp, "-");

            case Multiply:
                return _convertInfix(queryExp, "*");

            case Divide:
                return _convertInfix(queryExp, "/");

            case Modulo:
                return _convertInfix(queryExp, "%");

            case Equals:
                return _convertInfix(queryExp, "=");

            case NotEquals:
                return _convertInfix(queryExp, "!=");

            case GreaterThan:
                return _convertInfix(queryExp, ">");

            case GreaterOrEqual:
                return _convertInfix(queryExp, ">=");

            case LessThan:
                return _convertInfix(queryExp, "<");

            case LessOrEqual:
                return _convertInfix(queryExp, "<=");

            case Not:
                return _convertPrefix(queryExp, "NOT");

            case And:
                return _convertInfix(queryExp, "AND");

            case Or:
                return _convertInfix(queryExp, "OR");

            case In:
                return convertIn(queryExp);

            case Like:
                return _convertInfix(queryExp, "LIKE");

            case Between:
                return convertBetween(queryExp);

            default:
                throw new MalformedURLQueryException(String.format("cannot convert operator %s", op.getText()));
        }
    }

    private String _convertPrefix(final QueryExpression queryExp, final String op) {
        if(queryExp.getChildren().size() != 1){
            throw new MalformedURLQueryException(String.format("Expected number of Prefix is one but returning %d", queryExp.getChildren().size()));
        }
        return "(" + op + " " + convert(queryExp.getChildren().get(0)) + ")";
    }

    private String _convertInfix(final QueryExpression queryExp, final String op) {
        
        if(queryExp.getChildren().size() != 2){
            throw new MalformedURLQueryException(String.format("Invalid number of operands. Expected to be two but return %d", queryExp.getChildren().size()));
        }
        
        // Each result is bracketed with spaces around the operator; for example, name = "a" gives
        // "(name = \"a\")" when no resource is set.
        return "(" + convert(queryExp.getChildren().get(0)) + " " + op + " " + convert(queryExp.getChildren().get(1)) + ")";
    }

    private String _convertInfixNoBracket(final QueryExpression queryExp, final String op) {
        if(queryExp.getChildren().size() != 2){
            throw new MalformedURLQueryException(String.format("Invalid number of operands. Expected to be two but return %d", queryExp.getChildren().size()));
        }
        
        // No brackets and no spaces are added, and each side goes through convertIdentifier
        // separately; for example, a.b gives "a.b" when no resource is set.
        return convert(queryExp.getChildren().get(0)) + op + convert(queryExp.getChildren().get(1));
    }

    private String convertBetween(final QueryExpression queryExp) {
        if(queryExp.getChildren().size() != 3){
            throw new MalformedURLQueryException(String.format("Invalid number of operands. Expected to be three but return %d", queryExp.getChildren().size()));
        }
        
        // Only the raw values of the children are read: the first as the identifier name and the
        // other two as bounds. These build (x >= low) AND (x <= high), so x BETWEEN 1 AND 5 is
        // converted as the two comparisons joined by AND.
        final String identifier = (String) queryExp.getChildren().get(0).getValue();
        QueryExpression transformedBetween = QueryExpression.identifierOpLiteral(identifier, Operator.GREATER_OR_EQUAL, queryExp.getChildren().get(1).getValue());
        transformedBetween = transformedBetween.and(QueryExpression.identifierOpLiteral(identifier, Operator.LESS_OR_EQUAL, queryExp.getChildren().get(2).getValue()));
        return convert(transformedBetween);
    }

    private String convertIn(final QueryExpression queryExp) {

        // Each list value becomes identifier = value and the comparisons are chained with or; for
        // example, x IN (1, 2, 3) becomes x = 1 OR x = 2 OR x = 3, and a one-item list gives just
        // the single equality.
        final String identifier = (String) queryExp.getChildren().get(0).getValue();
        final Operator op = Operator.EQUALS;
        QueryExpression transformedIn = QueryExpression.identifierOpLiteral(identifier, op, queryExp.getChildren().get(1).getValue());
        for (int i = 2; i < queryExp.getChildren().size(); i++) {
            transformedIn = transformedIn.or(QueryExpression.identifierOpLiteral(identifier, op, queryExp.getChildren().get(i).getValue()));
        }
        return convert(transformedIn);
    }

    /**
     * Convert a function call into its upper-cased name.
     * Except for the name each children are converted enclosed in ({children0}, {children1}, ...)
     * 
     * @param queryExp
     * @return
     */
    protected String convertFunction(final QueryExpression queryExp) {
        // Unlike in JDBCFilter, the name is not checked here; it is only upper-cased before the
        // arguments are appended.
        String name = (String) queryExp.getValue();
        return _convertList(ASCIIComparer.toUpperCase(name), queryExp.getChildren(), 0);
    }

    /**
     * Converts every element of a list into a String
     * 
     * @param name
     * @param list
     * @param start
     * @return
     */
    private String _convertList(final String name, final List<QueryExpression> list, final int start) {
        // With no children the result is just the name with empty brackets, for example "NOW()"; a
        // comma goes only between arguments.
        final StringBuilder sb = new StringBuilder(name + "(");
        for (int i = start; i < list.size(); i++) {
            if (i > start) {
                sb.append(", ");
            }

            sb.append(convert(list.get(i)));
        }

        sb.append(")");
        return sb.toString();
    }
}
