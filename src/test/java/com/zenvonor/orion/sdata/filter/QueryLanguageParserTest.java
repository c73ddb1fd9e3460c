/*
 * Checks the where-clause parser by parsing each string into a QueryExpression and comparing up to
 * three renderings of it. These are the expression's toString tree, the SQL and bind variables a
 * JDBCFilter builds, and the filter string QueryExpToFilterStringImpl builds. Each helper makes a
 * new parser and converter per call, so no state carries from one assertion to the next.
 */
package com.zenvonor.orion.sdata.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.zenvonor.orion.sdata.servlet.MalformedURLQueryException;
import com.zenvonor.swt.common.filter.QueryExpression;

public class QueryLanguageParserTest
{
    private static QueryExpression parse(String where)
    {
        return new QueryLanguageParser().parse(where);
    }

    /**
     * Only the property "name" is mapped, to column NAMECOL, with "t" as the table alias. Other
     * properties pass through as t.<property>, so balance becomes t.balance. Bind values are
     * compared as a list, in the order of their placeholders.
     */
    private static void assertSql(String where, String sql, Object... binds)
    {
        JDBCFilter filter = new JDBCFilter();
        assertEquals(sql, filter.convert(parse(where), Collections.singletonMap("name", "NAMECOL"), "t"));
        assertEquals(Arrays.asList(binds), filter.getBindVariables());
    }

    private static String viewFilter(String where)
    {
        return new QueryExpToFilterStringImpl(null).convert(parse(where));
    }

    @Test
    public void precedenceOfAndOrAndParentheses()
    {
        String where = "name eq 'Smith' and (balance gt 100 or city like 'Lon%')";
        assertEquals("and(eq(name, Smith), or(gt(balance, 100), like(city, Lon%)))", parse(where).toString());
        assertSql(where, "((t.NAMECOL = ?) AND ((t.balance > ?) OR (t.city LIKE ?)))", "Smith", 100, "Lon%");
        assertEquals("((name = \"Smith\") AND ((balance > 100) OR (city LIKE \"Lon%\")))", viewFilter(where));
        // Without parentheses, and binds tighter than or, so "a eq 1 or b eq 2 and c eq 3" groups
        // as a or (b and c).
        assertEquals("or(eq(a, 1), and(eq(b, 2), eq(c, 3)))", parse("a eq 1 or b eq 2 and c eq 3").toString());
    }

    @Test
    public void betweenAndIn()
    {
        String where = "x between 1 and 5 and y eq 2";
        assertEquals("and(between(x, 1, 5), eq(y, 2))", parse(where).toString());
        assertSql(where, "((t.x BETWEEN ? AND ?) AND (t.y = ?))", 1, 5, 2);
        // The view filter string has no between, so it is written as a >= and a <= comparison
        // joined by AND; in likewise becomes an OR of equalities.
        assertEquals("(((x >= 1) AND (x <= 5)) AND (y = 2))", viewFilter(where));
        assertSql("code in ('A','B')", "(t.code IN (?, ?))", "A", "B");
        assertEquals("((code = \"A\") OR (code = \"B\"))", viewFilter("code in ('A','B')"));
    }

    @Test
    public void prefixOperatorsDatesAndFunctions()
    {
        assertSql("not active", "(NOT t.active)");
        assertEquals("gt(-(a), 3)", parse("-a gt 3").toString());
        // Binary minus groups to the left: a - b - c is parsed as (a - b) - c.
        assertEquals("eq(-(-(a, b), c), 0)", parse("a - b - c eq 0").toString());
        assertEquals("(d = 20100501)", viewFilter("d eq @2010-05-01@"));
        assertSql("f(a,b) eq 1", "(F(t.a, t.b) = ?)", 1);
    }

    @Test
    public void malformedWhereClausesAreRefused()
    {
        // Each string breaks one rule: an unbalanced parenthesis on either side, an unknown
        // operator, a missing right operand, a between without its and part, a == token, or two
        // operands with no operator.
        for (String where : new String[] {"(a eq 1", "a eq 1)", "a xx 3", "a eq", "x between 1", "a == 1", "a 3"})
        {
            try
            {
                parse(where);
                // fail is reached only if parse returns instead of throwing. Its AssertionError is
                // not caught below, and its message names the clause that was accepted.
                fail(where);
            }
            catch (MalformedURLQueryException expected)
            {
                // the parser's own error
            }
        }
    }
}
