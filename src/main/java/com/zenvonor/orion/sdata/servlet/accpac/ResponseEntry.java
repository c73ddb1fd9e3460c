/*
 * Builds an SData response entry whose ID is the resource URL with its last path segment dropped,
 * followed by one segment per key recorded in a KeyStack, in the order the keys were added. When a
 * schema is given and the element is not an SData body, createElement also adds a schema link to
 * the entry element.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataSchema;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A response entry whose ID is built from a stack of resource keys.
 *
 */


public class ResponseEntry extends SDataResponseEntry {

	private final SDataSchema schema;
	private final KeyStack keys;

	ResponseEntry(SDataResourceElement table, ResponseEntry.KeyStack keys, String tableName,
			boolean isMultipleEntries, String connectionID, SDataSchema schema,
			String rootResourceKindName) {
		super(table, null,tableName,isMultipleEntries, null, schema, rootResourceKindName);
		this.schema = schema;
		this.keys = keys;


	}

	@Override
	protected String getID(String resourceURL) {
		// For example, the resource URL "a/b/orders" with keys (orders, "7") and then a current
		// key for lines gives "a/b/orders(" + quotedEncodedLiteral("7") + ")/lines(current)".
		StringBuilder resourceURLBase = getURLBase(resourceURL);
        keys.forURL(resourceURLBase);

        return resourceURLBase.toString();
	}

	// The URL up to, but not including, its last '/'
	private static StringBuilder getURLBase(final String requestURLString) {

		// The URL must contain a '/': with none, lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		int requestURLQuerystringIndex = requestURLString.lastIndexOf('/');

		return new StringBuilder(requestURLString.substring(0, requestURLQuerystringIndex));
	}	

	@Override
	protected Element createElement(
			Document doc,
			boolean SDataBody, String requestURL,
			List<SDataDiagnosis> diagnostics) {

		final Element element = super.createElement(doc, SDataBody, requestURL, diagnostics);

        if (schema != null && !SDataBody) {
            createSchemaLink(requestURL, element);
        }
        
		return element;
	}


	/**
	 * Keeps key pairs in a list so that forURL writes them in insertion order; addCurrentKey
	 * records a pair that prints "current" instead of a key value.
	 */
	static final class KeyStack {
		private final List<KeyPair> keys = new ArrayList<KeyPair>();
		public void add(String resourceName, String key) {
			this.keys.add(new KeyPair(resourceName,key));
		}
		public void addCurrentKey(String resourceName) {
			this.keys.add(new KeyPair(resourceName));
		}
		public void forURL(StringBuilder url) {
			for (KeyPair k: keys) {
				url.append('/');
				k.forURL(url);
			}
		}
	}

	private static final class KeyPair {
		private final String resourceName;
		private final String resourceKey;
		private final boolean currentKey;
		public KeyPair(String resourceName, String resourceKey) {
			this.resourceName = resourceName;
			this.resourceKey = resourceKey;
			this.currentKey = false;
		}
		public KeyPair(String resourceName) {
			this.resourceName = resourceName;
			this.resourceKey = null;
			this.currentKey = true;
		}
		public void forURL (StringBuilder url) {
			url.append(resourceName);
			url.append('(');
			if (currentKey) {
				url.append("current");
			} else {
				// Real key values go through quotedEncodedLiteral before being placed in the URL,
				// while the current marker is written as plain text.
				url.append(SDataHelper.quotedEncodedLiteral(resourceKey));
			}
			url.append(')');
		}
	}

}
