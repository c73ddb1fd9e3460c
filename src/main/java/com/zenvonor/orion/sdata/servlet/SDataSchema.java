package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An interface to represent anything that could represent the schema
 * to be passed back to a client as XML.
 */
public interface SDataSchema {

	/**
	 * Produces an XML element for the schema.
	 * @param document
	 */
	public abstract Element getAsElement(Document document);
	
	/**
	 * Provides a version for the given schema.
	 */
	public String getVersion();

}
