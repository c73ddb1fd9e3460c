package com.zenvonor.orion.sdata.servlet;

/**
 * Key-value store handed to resource kinds; get returns null for an unknown key.
 */
public interface ResourceContext {
	/**
	 * Place an object in the context identified by the key.
	 * @param key The string used to identify the object.
	 * @param value The object to put in the context.
	 */
	void put(String key, Object value);
	
	/**
	 * Gets the object associated with the key or null if not found.
	 * @param key The key to search the context with.
	 * @return The object associated with the key or null if not found.
	 */
	Object get(String key);
}
