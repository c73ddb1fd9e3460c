/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Parses and evaluates the filter text that the project's QueryExpToFilterStringImpl writes:
 * parenthesised infix expressions over field names, "..." strings with \" escapes, numbers
 * (eight-digit numbers compare with dates as yyyyMMdd, "HH:mm:ss" strings with times), = != < <= > >= LIKE (% and _),
 * + - * / %, AND OR NOT, prefix -, NAME(args) functions and dotted names (the last part is the
 * field). The same syntax serves field formulas and process definitions; there @NAME names a
 * field of the process view.
 */
package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

final class FilterExpr {

    private FilterExpr() {
    }

    /** Gives the value of a name; unknown names give IllegalArgumentException. */
    interface Resolver {
        Object value(String name);
    }

    abstract static class Node {
        abstract Object eval(Resolver r);
    }

    /** Parses the text; null for blank text. Bad syntax gives IllegalArgumentException. */
    static Node parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        final FilterExpr.Parser p = new Parser(tokenize(text));
        final Node n = p.or();
        if (p.pos < p.tokens.size()) {
            throw new IllegalArgumentException("Unexpected \"" + p.tokens.get(p.pos) + "\" in filter " + text);
        }
        return n;
    }

    static boolean matches(Node n, Resolver r) {
        return n == null || truth(n.eval(r));
    }

    /** Names resolve to the fields of the row; @NAME to the outer resolver. */
    static Resolver resolver(final SmData.ViewDef def, final Object[] row, final Resolver outer) {
        return new Resolver() {
            @Override
            public Object value(String name) {
                if (name.startsWith("@") && outer != null) {
                    return outer.value(name.substring(1));
                }
                final SmData.FieldDef f = def.field(name.substring(name.lastIndexOf('.') + 1));
                if (f != null) {
                    return normal(row[f.id - 1]);
                } else if (ASCIIComparer.equalsIgnoreCase(name, "TRUE") || ASCIIComparer.equalsIgnoreCase(name, "FALSE")) {
                    return Boolean.valueOf(ASCIIComparer.equalsIgnoreCase(name, "TRUE"));
                }
                throw new IllegalArgumentException("Unknown field " + name + " in view " + def.id);
            }
        };
    }

    private static Object normal(Object v) {
        return v instanceof Number && !(v instanceof BigDecimal) ? new BigDecimal(v.toString()) : v;
    }

    // ---------------------------------------------------------------- tokens

    private static List<String> tokenize(String s) {
        final List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            final char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                final StringBuilder b = new StringBuilder("\"");
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    b.append(s.charAt(i++));
                }
                if (i >= s.length()) {
                    throw new IllegalArgumentException("Unterminated string in filter " + s);
                }
                i++;
                tokens.add(b.toString());
            } else if (Character.isDigit(c)) {
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'
                        || ((s.charAt(j) == 'E' || s.charAt(j) == 'e') && j + 1 < s.length())
                        || ((s.charAt(j) == '+' || s.charAt(j) == '-') && "Ee".indexOf(s.charAt(j - 1)) >= 0))) {
                    j++;
                }
                tokens.add(s.substring(i, j));
                i = j;
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '$') {
                int j = i + 1;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || "_$.".indexOf(s.charAt(j)) >= 0)) {
                    j++;
                }
                tokens.add(s.substring(i, j));
                i = j;
            } else if (s.startsWith("!=", i) || s.startsWith("<>", i) || s.startsWith("<=", i) || s.startsWith(">=", i)) {
                tokens.add(s.substring(i, i + 2));
                i += 2;
            } else if ("()=<>+-*/%,".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                throw new IllegalArgumentException("Unexpected character '" + c + "' in filter " + s);
            }
        }
        return tokens;
    }

    private static final class Parser {
        final List<String> tokens;
        int pos;

        Parser(List<String> tokens) {
            this.tokens = tokens;
        }

        private boolean at(String... texts) {
            if (pos < tokens.size()) {
                for (String t : texts) {
                    if (ASCIIComparer.equalsIgnoreCase(tokens.get(pos), t)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Unexpected end of filter");
            }
            return tokens.get(pos++);
        }

        private void expect(String t) {
            if (!at(t)) {
                throw new IllegalArgumentException("Expected \"" + t + "\" in filter");
            }
            pos++;
        }

        Node or() {
            Node n = and();
            while (at("OR")) {
                pos++;
                n = new Op("OR", n, and());
            }
            return n;
        }

        Node and() {
            Node n = not();
            while (at("AND")) {
                pos++;
                n = new Op("AND", n, not());
            }
            return n;
        }

        Node not() {
            if (at("NOT")) {
                pos++;
                return new Op("NOT", not(), null);
            }
            return compare();
        }

        Node compare() {
            final Node n = add();
            if (at("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE")) {
                final String op = ASCIIComparer.toUpperCase(next());
                return new Op(op, n, add());
            }
            return n;
        }

        Node add() {
            Node n = mul();
            while (at("+", "-")) {
                final String op = next();
                n = new Op(op, n, mul());
            }
            return n;
        }

        Node mul() {
            Node n = unary();
            while (at("*", "/", "%")) {
                final String op = next();
                n = new Op(op, n, unary());
            }
            return n;
        }

        Node unary() {
            if (at("-")) {
                pos++;
                return new Op("NEG", unary(), null);
            }
            if (at("NOT")) {
                return not();
            }
            return primary();
        }

        Node primary() {
            final String t = next();
            if (t.equals("(")) {
                final Node n = or();
                expect(")");
                return n;
            } else if (t.startsWith("\"")) {
                return new Literal(t.substring(1));
            } else if (Character.isDigit(t.charAt(0))) {
                try {
                    return new Literal(new BigDecimal(t));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("\"" + t + "\" is not a number", e);
                }
            } else if (Character.isLetter(t.charAt(0)) || "_@$".indexOf(t.charAt(0)) >= 0) {
                if (at("(")) {
                    pos++;
                    final List<Node> args = new ArrayList<Node>();
                    if (!at(")")) {
                        args.add(or());
                        while (at(",")) {
                            pos++;
                            args.add(or());
                        }
                    }
                    expect(")");
                    return new Function(ASCIIComparer.toUpperCase(t), args);
                }
                return new Name(t);
            }
            throw new IllegalArgumentException("Unexpected \"" + t + "\" in filter");
        }
    }

    // ---------------------------------------------------------------- nodes

    private static final class Literal extends Node {
        final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        Object eval(Resolver r) {
            return value;
        }
    }

    private static final class Name extends Node {
        final String name;

        Name(String name) {
            this.name = name;
        }

        @Override
        Object eval(Resolver r) {
            return r.value(name);
        }
    }

    private static final class Op extends Node {
        final String op;
        final Node left, right;

        Op(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        Object eval(Resolver r) {
            switch (op) {
                case "AND":
                    return truth(left.eval(r)) && truth(right.eval(r));
                case "OR":
                    return truth(left.eval(r)) || truth(right.eval(r));
                case "NOT":
                    return !truth(left.eval(r));
                case "NEG":
                    return number(left.eval(r)).negate();
                default:
                    break;
            }
            final Object a = left.eval(r);
            final Object b = right.eval(r);
            switch (op) {
                case "=":
                    return compare(a, b) == 0;
                case "!=":
                case "<>":
                    return compare(a, b) != 0;
                case "<":
                    return compare(a, b) < 0;
                case "<=":
                    return compare(a, b) <= 0;
                case ">":
                    return compare(a, b) > 0;
                case ">=":
                    return compare(a, b) >= 0;
                case "LIKE":
                    return like(text(a), text(b));
                case "+":
                    return a instanceof String || b instanceof String ? text(a) + text(b) : number(a).add(number(b));
                case "-":
                    return number(a).subtract(number(b));
                case "*":
                    return number(a).multiply(number(b));
                case "/":
                    return number(a).divide(number(b), MathContext.DECIMAL64);
                case "%":
                    return number(a).remainder(number(b));
                default:
                    throw new IllegalArgumentException("Unknown operator " + op);
            }
        }
    }

    private static final class Function extends Node {
        final String name;
        final List<Node> args;

        Function(String name, List<Node> args) {
            this.name = name;
            this.args = args;
        }

        private Object arg(int i, Resolver r) {
            if (i >= args.size()) {
                throw new IllegalArgumentException(name + " needs " + (i + 1) + " argument(s)");
            }
            return args.get(i).eval(r);
        }

        @Override
        Object eval(Resolver r) {
            switch (name) {
                case "UPPER":
                case "TOUPPER":
                    return text(arg(0, r)).toUpperCase();
                case "LOWER":
                case "TOLOWER":
                    return text(arg(0, r)).toLowerCase();
                case "TRIM":
                    return text(arg(0, r)).trim();
                case "LENGTH":
                case "LEN":
                    return BigDecimal.valueOf(text(arg(0, r)).length());
                case "LEFT": {
                    final String s = text(arg(0, r));
                    return s.substring(0, Math.min(s.length(), number(arg(1, r)).intValue()));
                }
                case "RIGHT": {
                    final String s = text(arg(0, r));
                    return s.substring(Math.max(0, s.length() - number(arg(1, r)).intValue()));
                }
                case "SUBSTRING": {
                    final String s = text(arg(0, r));
                    final int from = Math.max(0, Math.min(s.length(), number(arg(1, r)).intValue() - 1));
                    final int to = args.size() > 2 ? Math.min(s.length(), from + number(arg(2, r)).intValue()) : s.length();
                    return s.substring(from, Math.max(from, to));
                }
                case "ABS":
                    return number(arg(0, r)).abs();
                case "ROUND":
                    return number(arg(0, r)).setScale(args.size() > 1 ? number(arg(1, r)).intValue() : 0, RoundingMode.HALF_UP);
                case "YEAR":
                case "MONTH":
                case "DAY": {
                    final Calendar c = Calendar.getInstance();
                    c.setTime(date(arg(0, r)));
                    return BigDecimal.valueOf(name.equals("YEAR") ? c.get(Calendar.YEAR)
                            : name.equals("MONTH") ? c.get(Calendar.MONTH) + 1 : c.get(Calendar.DAY_OF_MONTH));
                }
                default:
                    throw new IllegalArgumentException("Unknown filter function " + name);
            }
        }
    }

    // ---------------------------------------------------------------- values

    static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).signum() != 0;
        }
        return v != null && !v.toString().isEmpty();
    }

    static BigDecimal number(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        } else if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        } else if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("\"" + v + "\" is not a number", e);
        }
    }

    private static String text(Object v) {
        return v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    private static Date date(Object v) {
        return v instanceof Date ? (Date) v : text(v).indexOf(':') >= 0 ? SmData.parseTime(text(v)) : SmData.parseDate(text(v));
    }

    private static boolean like(String s, String pattern) {
        final StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            final Date da = date(a);
            final Date db = date(b);
            return da == null || db == null ? (da == null ? (db == null ? 0 : -1) : 1) : da.compareTo(db);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a instanceof String ? A4wapi.booleanOfString((String) a) : a),
                    truth(b instanceof String ? A4wapi.booleanOfString((String) b) : b));
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.compare((byte[]) a, (byte[]) b);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return number(a).compareTo(number(b));
            } catch (IllegalArgumentException e) {
                return text(a).compareTo(text(b));
            }
        }
        return text(a).compareTo(text(b));
    }
}
