package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.swt.common.filter.QueryExpression;

/**
 * Represents the sub-unit of the URL path of the request being processed.
 */
public interface ResourceElement {

	/**
	 * This enum describes the possible navigation that can be 
	 * uses to address a specific single resource within the URL. 
	 */
	public enum Navigation {
		/**
		 * No navigation criteria provided.
		 */
		NONE, 
		/**
		 * The NavigationKey for the ResourceElement is 'first'.
		 */
		FIRST, 
		/**
		 * The NavigationKey for the ResourceElement is 'next'.
		 */
		NEXT, 
		/**
		 * The NavigationKey for the ResourceElement is 'prev'.
		 */
		PREVIOUS, 
		/**
		 * The NavigationKey for the ResourceElement is 'last'.
		 */
		LAST, 
		/**
		 * The NavigationKey for the ResourceElement is 'current'.
		 */
		CURRENT
	}
	
	/**
	 * The type of the resource can be a special
	 * property known by the application, such as $service.
	 */
	public enum Type {
		/**
		 * The type of the ResourceElement is special ($'ResourceElement.name').
		 */
		Special,
		/**
		 * The type of the ResourceElement is a set of these objects or a property of these objects.
		 */
		SetOrProperty,
		/**
		 * The type of the ResourceElement is a single resource.
		 */
		Single
	}
	
	/**
	 * Returns the key value portion of the Resource Element
	 * (aka, 'ResourceElement.name('The key here')'.
	 * @return this ResourceElement key or null.
	 */
	public abstract String getKey();
	
	/**
	 * Returns the name portion of the Resource Element
	 * (aka, 'This name here(key)'.
	 * @return this ResourceElement name.
	 */
	public abstract String getName();	

	/**
	 * Gets the parsed query expression from the resource element predicate.
	 * @return the parsed object.
	 */
	public abstract QueryExpression getQuery();
	
	
	/**
	 * Gets the resource element type.
	 * @return the resource element type.
	 */
	public abstract Type getType();
	
	/**
	 * Gets the navigation associated with this resource or null if not a single transaction.
	 * @return the navigation object.
	 */
	public abstract Navigation getNavigation();
	
	/**
	 * Gets if this ResourceElement is absolute ($first or $last).
	 * @return true if this resource element is absolute.  False otherwise.
	 */
	public abstract boolean isAbsolute();
	
	/**
	 * Gets if this ResourceElement is relative ($prev, $next or $current).
	 * @return true if this resource element is relative.  False otherwise.
	 */
	public abstract boolean isRelative();
}
