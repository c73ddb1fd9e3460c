package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.filter.QueryLanguageParser;
import com.zenvonor.swt.common.filter.QueryExpression;

/**
 * Parses one path segment such as name('key'), name(first), name(next 'k') or name(filter...) into
 * key, navigation or query.
 */
class ResourceElementImpl implements ResourceElement {
	// The key for this resource element.
	private String key;
	
	// The name for the resource element.
	private String name;
	
	// The query filter mapped to this resource element.
	// this could be a query (with $q) or it could be the key predicate itself.
	private final QueryExpression queryFilter;
	
	// The navigation parsed out of the key predicate then moved into this resource element.
	// this navigation simply signify convenience navigation request (next, previous, first, last, or current).
	private final Navigation navigation;
	
	/**
	 * Initializes a new instance of the resource element class. 
	 * @param resource The whole resource element string to parse.
	 */
	ResourceElementImpl(String resource) {
      // Splits on the first '(' only, so parentheses inside the selector stay intact.
      String[] parsedResource = resource.split("\\(", 2);
      this.name = SDataHelper.decodeRFC3987String(parsedResource[0]);	
      String _key = null;
      Navigation _nav = null;
      QueryExpression _qFilter = null;

      if (parsedResource.length > 1) {
         String resourceSelector = parsedResource[1];
            // Only one trailing ')' is dropped, and only if present. An empty selector, as in
            // "name(", makes charAt(-1) throw.
            if (resourceSelector.charAt(resourceSelector.length()-1) == ')') {
               resourceSelector = resourceSelector.substring(0, resourceSelector.length()-1);
            }

            resourceSelector = SDataHelper.decodeRFC3987String(resourceSelector);

         // A quoted selector is a plain key; anything else is a navigation word or a query.
         if (this.isPredicate(resourceSelector)) {

            String[] split = SDataHelper.splitBySpace(resourceSelector);
            // One or two tokens mean navigation; "next 'k'" gives NEXT with key k. Three or more
            // tokens are parsed as a query expression.
            if (split.length <= 2) {

               if (split.length == 2) {
                  _key = SDataHelper.singleQuoteEscaping(SDataHelper.trimQuotes(split[1]));
               }
               // Throws MalformedURLException for a short predicate that is not a known
               // navigation word.
               _nav = ResourceElementImpl.getNavigationfromPredicate(resourceSelector);
            } else {
               _qFilter = new QueryLanguageParser().parse(resourceSelector);
            }
         } else {
            _key = SDataHelper.singleQuoteEscaping(SDataHelper.trimQuotes(resourceSelector));
         }
      }

      this.key = _key;
      this.navigation = _nav;
      this.queryFilter = _qFilter;
	}

	public String getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}
	
	public QueryExpression getQuery() {
		return queryFilter;
	}
	
	/**
	 * Single whenever a key, navigation or query was parsed; otherwise a name beginning with "$"
	 * is Special.
	 */
	public Type getType() {
		if (this.key == null && this.navigation == null && this.queryFilter == null) {
			
			if (this.name.startsWith("$")) {
				return Type.Special;
			} else {
				return Type.SetOrProperty;
			}
		} else {
			return Type.Single;
		}
	}

	/**
	 * Gets whether or not the resourceSelector represents an key predicate
	 * @param resourceSelector The input resource resourceSelector.
	 * @return true if the resource selector is  predicate. False otherwise.
	 */
	private boolean isPredicate(String resourceSelector) {
		// Throws on an empty selector.
		if (resourceSelector.charAt(0) == '\'') {// starts with single quote
			return false;
		} else {
			return true;
		}

	}
	
	/**
	 * Gets the navigation type out of predicate.
	 * @param predicate The key predicate containing the navigation signature.
	 * @return the navigation associate with the predicate.
	 */
	private static Navigation getNavigationfromPredicate(String predicate) {
		Navigation l_nav = null;
		
		// Single-word forms are matched case-insensitively; prev and next are matched on their
		// first token only, since they may carry a key.
		if (predicate.equalsIgnoreCase("first")) {
			l_nav = Navigation.FIRST;
		} else if (predicate.equalsIgnoreCase("last")) {
			l_nav = Navigation.LAST;
		} else if (predicate.equalsIgnoreCase("current")) {
			l_nav = Navigation.CURRENT;
		} else {
			String[] split = SDataHelper.splitBySpace(predicate);
			if (split[0].equalsIgnoreCase("prev")) {
				l_nav = Navigation.PREVIOUS;
			} else if (split[0].equalsIgnoreCase("next")) {
				l_nav = Navigation.NEXT;
			} else {
				throw new MalformedURLException("Predicate "+predicate+"is not recognized.");
			}
		}
		
		return l_nav;
	}

	public boolean isAbsolute() {
		return navigation == Navigation.FIRST || navigation == Navigation.LAST;
	}

	public boolean isRelative() {
		return navigation == Navigation.PREVIOUS ||
				navigation == Navigation.NEXT ||
				navigation == Navigation.CURRENT;
	}

	public Navigation getNavigation() {
		return navigation;
	}
}
