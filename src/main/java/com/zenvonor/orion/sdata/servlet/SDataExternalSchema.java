/*
 * Wraps a parsed schema document; getAsElement deep-copies its root into the caller's document so
 * it can be appended there, and no version is reported.
 */
package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDataExternalSchema implements SDataSchema {

	private final Document dataSchema;

	public SDataExternalSchema(Document dataSchema) {
		this.dataSchema = dataSchema;
	}

	@Override
	public Element getAsElement(Document document) {
		return (Element) document.importNode(dataSchema.getDocumentElement(), true);
	}

	@Override
	public String getVersion() {
		return null;
	}

}
