/*
 * Splits a comma-separated include parameter and answers, ignoring case, whether a property path
 * is included by it. A null parameter includes nothing, and a bare $children clause includes every
 * path.
 */
package com.zenvonor.orion.sdata.servlet;

public class IncludeSpecification
{
	private final String[] list;
	
	public IncludeSpecification(String parameterValue)
	{
		if (parameterValue == null)
		{
			list = null;
		}
		else
		{
			list = parameterValue.split(",");
		}
	}
	
	public boolean saysInclude(String path)
	{
		if (list != null)
		{
			for (String clause : list)
			{
				if (clause.equalsIgnoreCase("$children"))
				{
					return true;
				}
				else if (endsIgnoreCaseWithChildren(clause))
				{
					// With the suffix removed, "orders$children" matches "orders", anything under
					// it such as "orders/lines", and any prefix of it such as "ord".
					String pathToChildren = clause.substring(0, clause.length() - "$children".length());
					if (startsWithIgnoreCase(path, pathToChildren)
						|| startsWithIgnoreCase(pathToChildren, path))
					{
						return true;
					}
				}
				else
				{
					// A plain clause includes the path itself and any prefix of it, so the clause
					// "orders/lines" includes the path "orders".
					if (clause.equalsIgnoreCase(path) 
						|| startsWithIgnoreCase(clause, path))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * False when thisString is shorter than testString, which also avoids an out-of-range
	 * substring.
	 */
	private boolean startsWithIgnoreCase(String thisString, String testString)
	{
		int length = testString.length();
		return thisString.length() >= length
			&& thisString.substring(0, length).equalsIgnoreCase(testString);
	}
	
	private static boolean endsIgnoreCaseWithChildren(String clause)
	{
		int length = "$children".length();
		return clause.length() >= length
			&& clause.substring(clause.length() - length).equalsIgnoreCase("$children");
	}
	
}
