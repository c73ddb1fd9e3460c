/*
 * Turns a parsed QueryExpression tree into a SQL condition fragment in which each literal becomes
 * a '?' placeholder. Each literal's value is appended, in the same left-to-right order, to
 * bindVariables. The public convert stores the column map and table name in fields, then recurses
 * over the tree: identifiers become table-qualified column names, operators become bracketed SQL
 * and functions become upper-cased calls. The instance keeps state between calls: bindVariables is
 * not reset by convert, and qualifyColumns is switched off while the right side of a dot is
 * converted.
 */
package com.zenvonor.orion.sdata.filter;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.BindVariables;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.MalformedURLQueryException;
import com.zenvonor.swt.common.filter.Operator;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDBCFilter {

	private final BindVariables bindVariables = new BindVariables();
	private String filterString;
	private String tableName;
	private Map<String, String> columnNamesMap = new HashMap<String, String>();
	private boolean qualifyColumns = true;
	
	/**
	 * The supplied map replaces the field rather than being merged; lookups use lower-cased
	 * attribute names, so only lower-case keys ever match.
	 */
	public String convert(final QueryExpression queryExp, final Map<String, String> columnNames, final String tableName) {
		columnNamesMap = columnNames;
		this.tableName= tableName;
		setFilterString(convert(queryExp));
		return getFilterString();
	}
	
	private void setFilterString(String iFilterString) {
		this.filterString = iFilterString;
	}
	
	public String getFilterString() {
		return this.filterString;
	}

	/**
	 * Literals are handled only in _convertLiteral, which is the only place bind values are added,
	 * so the left-to-right child order used by the helpers fixes the order of the placeholders.
	 */
	private String convert(final QueryExpression queryExp) {
		switch (queryExp.getExpressionType()) {

			case Identifier:
				return getColumnName((String) queryExp.getValue(), columnNamesMap);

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

	private String getColumnName(final String iAttribute, final Map<String, String> iColumnNamesMap) {
		// The identifier is spliced into SQL text as is, so it must first pass the character check
		// below or an exception is thrown.
		if(!containsMaliciousCharacter(iAttribute)){
			final String lowerCaseAttributeName = ASCIIComparer.toLowerCase(iAttribute);
			// Columns are qualified with the table name, e.g. table "t" and attribute "id"
			// give "t.id", except the member after a dot.
			final String columnNamePrefix = qualifyColumns ? this.tableName + "." : ""; // Table name prefix to form the column name
			// A map hit uses the mapped name, and a miss falls back to the attribute as written.
			// For example, with the map {"custno" -> "CUSTNUM"} and table "t", "CustNo" gives
			// "t.CUSTNUM" while "Name" gives "t.Name".
			if(iColumnNamesMap.get(lowerCaseAttributeName) != null){
				return columnNamePrefix + iColumnNamesMap.get(lowerCaseAttributeName);
			}
			else{
				return columnNamePrefix + iAttribute;
			}
		} 
		
		throw new MalformedURLException("Contains malicious characters that may lead to SQL injection");
		
	}
	
	/**
	 * Convert an operator into String for JDBCFilter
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
				// With one child, minus is negation (x gives "(- t.x)"); with two, it is
				// subtraction.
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
				return _convertIn(queryExp);

			case Like:
				return _convertInfix(queryExp, "LIKE");

			case Between:
				return _convertBetween(queryExp);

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
		
		// Every infix result is bracketed, so the tree's nesting survives SQL precedence; for
		// example, a = 1 AND b = 2 becomes "((t.a = ?) AND (t.b = ?))".
		return "(" + convert(queryExp.getChildren().get(0)) + " " + op + " " + convert(queryExp.getChildren().get(1)) + ")";
	}

	private String _convertInfixNoBracket(final QueryExpression queryExp, final String op) {
		if(queryExp.getChildren().size() != 2){
			throw new MalformedURLQueryException(String.format("Invalid number of operands. Expected to be two but return %d", queryExp.getChildren().size()));
		}
		
		final String left = convert(queryExp.getChildren().get(0));
		final String right;
		// Only the right side is left unqualified, so a.b with table "t" yields "t.a.b"; the
		// finally block restores the flag even when the right side throws, so later identifiers
		// are qualified again.
		qualifyColumns = false;
		try {
			right = convert(queryExp.getChildren().get(1));
		} finally {
			qualifyColumns = true;
		}
		return left + op + right;
	}

	private String _convertBetween(final QueryExpression queryExp) {
		if(queryExp.getChildren().size() != 3){
			throw new MalformedURLQueryException(String.format("Invalid number of operands. Expected to be three but return %d", queryExp.getChildren().size()));
		}
		
		// The children are the tested value, the lower bound and the upper bound, emitted as "(t.x
		// BETWEEN ? AND ?)" with the bounds bound in that order.
		return "(" + convert(queryExp.getChildren().get(0)) + " BETWEEN " + convert(queryExp.getChildren().get(1)) + " AND "
						+ convert(queryExp.getChildren().get(2)) + ")";
	}

	private String _convertIn(final QueryExpression queryExp) {
		// Child 0 is the tested value and the list starts at index 1; for example, x IN (1, 2)
		// gives "(t.x IN (?, ?))".
		return "(" + convert(queryExp.getChildren().get(0)) + _convertList(" IN ", queryExp.getChildren(), 1) + ")";
	}

	/**
	 * Convert a function call into its upper-cased name.
	 * Except for the name each children are converted enclosed in ({children0}, {children1}, ...)
	 * 
	 * @param queryExp
	 * @return
	 */
	protected String convertFunction(final QueryExpression queryExp) {
		String name = (String) queryExp.getValue();
		// Function names pass the same character check as columns before being spliced in, and
		// they are never table-qualified.
		if (name == null || containsMaliciousCharacter(name)) {
			throw new MalformedURLQueryException(String.format("invalid function name %s", name));
		}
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
		// With no items from start onward, the loop adds nothing and the result is, for example,
		// "NOW()"; a comma goes only between items.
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

	/**
	 * @return the bindVariables
	 */
	public BindVariables getBindVariables() {
		return bindVariables;
	}
	
	/**
	 * A name passes only if its first char is a letter, '_' or '$' and every later char is a
	 * letter, digit, '_' or '$'; null and empty names fail. Character.isLetter also accepts
	 * non-ASCII letters.
	 */
	private boolean containsMaliciousCharacter(final String iAttribute){
		if (iAttribute == null || iAttribute.isEmpty()) {
			return true;
		}
		final char first = iAttribute.charAt(0);
		if (!Character.isLetter(first) && first != '_' && first != '$') {
			return true;
		}
		for (int i = 1; i < iAttribute.length(); i++) {
			final char c = iAttribute.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
				return true;
			}
		}
		return false;
	}
	
	private String _convertLiteral(final QueryExpression queryExp){
		// Only String, Integer, Double and Date values are accepted, and instanceof also admits
		// subclasses of Date; the value is never inlined but bound, and a single '?' takes its
		// place.
		if (queryExp.getValue() instanceof String) {
			bindVariables.add(queryExp.getValue());	
		}else if(queryExp.getValue() instanceof Integer){
			bindVariables.add(queryExp.getValue());	
		}else if(queryExp.getValue() instanceof Double){
			bindVariables.add(queryExp.getValue());	
		}else if(queryExp.getValue() instanceof Date){
			bindVariables.add(queryExp.getValue());	
		}else{
			throw new MalformedURLQueryException(String.format("unsupported data type %s", queryExp.getValue().getClass()));
		}
		
		return "?";
	}
}
