/*
 * Reads a schema from an XML file. Each getAsElement call reloads the file and returns its root
 * element, ignoring the document passed in; the version is null.
 */
package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileSchema implements SDataSchema
{
	private final String schemaFilename;
	
	public FileSchema(String schemaFileName)
	{
		this.schemaFilename = schemaFileName;
	}
	
	public Element getAsElement(Document document)
	{
		Document doc = XMLHelper.loadXMLDocument(schemaFilename);
		return doc.getDocumentElement();
	}

	public String getVersion()
	{
		return null;
	}
}
