package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.Category;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstraction of the Atom entry tag for the purpose of returning data to
 * the client.  This not intended to support accepting data from the user,
 * but rather, it simply gives a convenient abstraction for representing
 * responses from data retrieved based on user requests.
 */
public class SDataResponseEntry extends SDataAtom {

	private final String content;
	private final String specifiedId;
	private final String title;
	private final String eTag;
	private final SDataResourceElement payload;
	private final boolean editable;
	private final boolean canPost;
	private final boolean hasService;
	private final String key;
	private final List<SDataDiagnosis> errors;

	public SDataResponseEntry(SDataResourceElement body,
			String eTag, String id) {

		// The id argument is kept as the specified id, so getID returns it and it is used for the
		// self and edit links; key is null.
		this.editable = true;
		this.eTag = eTag;
		this.key = null;
		this.payload = body;
		this.errors = null;
		this.title = null;
		this.content = null;
		this.specifiedId = id;
		this.canPost = true;
		this.hasService = true;
	}

	public SDataResponseEntry(SDataResourceElement body,
			String key, String eTag, boolean editable) {

		this.editable = editable;
		this.eTag = eTag;
		this.key = key;
		this.payload = body;
		this.errors = null;
		this.title = null;
		this.content = null;
		this.specifiedId = null;
		this.canPost = true;
		this.hasService = true;
	}

	public SDataResponseEntry(SDataResourceElement body,
			String eTag, String id, List<SDataDiagnosis> errors) {

		this.editable = true;
		this.eTag = eTag;
		this.key = null;
		this.payload = body;
		this.errors = errors;
		this.title = null;
		this.content = null;
		this.specifiedId = null;
		this.canPost = true;
		this.hasService = true;
	}

	public SDataResponseEntry(SDataResourceElement body,
			String key, String eTag, boolean editable, List<SDataDiagnosis> errors) {

		this.editable = editable;
		this.eTag = eTag;
		this.key = key;
		this.payload = body;
		this.errors = errors;
		this.title = null;
		this.content = null;
		this.specifiedId = null;
		this.canPost = true;
		this.hasService = true;
	}

	public SDataResponseEntry(SDataResourceElement body,
			final String key, final String eTag, boolean editable,
			List<SDataDiagnosis> errors, SDataSchema schema, String title) {
		super(schema);

		this.editable = editable;
		this.eTag = eTag;
		this.key = key;
		this.payload = body;
		this.errors = errors;
		this.title = title;
		this.content = null;
		this.specifiedId = null;
		this.canPost = true;
		this.hasService = true;
	}

	public SDataResponseEntry(SDataResourceElement body,
			final String key, final String eTag, boolean editable,
			List<SDataDiagnosis> errors, SDataSchema schema, String title, Category category) {
		super(category, schema);

		this.editable = editable;
		this.eTag = eTag;
		this.key = key;
		this.payload = body;
		this.errors = errors;
		this.title = title;
		this.content = null;
		this.specifiedId = null;
		this.canPost = true;
		this.hasService = true;
	}

	/**
	 * Used only through newIntermediateEntry: no payload, no eTag, not editable, with an explicit
	 * id and content.
	 */
	private SDataResponseEntry(Category category, String id, String title, String content) {
		super(category, null);

		this.editable = false;
		this.eTag = null;
		this.key = null;
		this.payload = null;
		this.errors = null;
		this.title = title;
		this.content = content;
		this.specifiedId = id;
		this.canPost = true;
		this.hasService = true;
	}

	public SDataResponseEntry(SDataResourceElement body,
			final String key, final String eTag, boolean editable,
			List<SDataDiagnosis> errors, SDataSchema schema, String title, Category category, boolean canPost, boolean hasService) {
		super(category, schema);

		this.editable = editable;
		this.eTag = eTag;
		this.key = key;
		this.payload = body;
		this.errors = errors;
		this.title = title;
		this.content = null;
		this.specifiedId = null;
		this.canPost = canPost;
		this.hasService = hasService;
	}

	Element createElement(String resourcesURL, List<SDataDiagnosis> errors) {
		// Entry-level errors come first, then the caller's, all in a new list so neither source
		// list is changed.
		List<SDataDiagnosis> list = new ArrayList<SDataDiagnosis>();
		if (this.errors != null) {
			list.addAll(this.errors);
		}
		if (errors != null) {
			list.addAll(errors);
		}
		return createElement(XMLHelper.createDocument(), true, resourcesURL, list);
	}

	/**
	 * Inside a feed the entry is not the document element, so namespaces and schema links are left
	 * to the feed.
	 */
	Element createElement(Document doc, String resourcesURL) {
		// this is a feed, no other errors to add
		return createElement(doc, false, resourcesURL, errors);
	}

	/**
	 * Creates an <b>entry</b> element.
	 * @param doc
	 * @param isDocumentElement -- if true, the xml namespace is defined.
	 * @param resourcesURL
	 * @param errors
	 */
	protected Element createElement(Document doc, boolean isDocumentElement,
			String resourcesURL, List<SDataDiagnosis> errors) {

		// May be null when neither an id nor a key is set; the id element is then written with a
		// null value and the self and edit links are skipped because getAtomEntryLinkElement
		// returns null for a null href.
		String self = getID(resourcesURL);

		Element entryElement = doc.createElement("entry");
		if (isDocumentElement) {
			addNamespaces(entryElement);
		}

		// Element order follows the steps below: id, title, links, content, category, payload,
		// etag, then diagnoses.
		entryElement.appendChild(XMLHelper.createTextElement(doc, "id", self));

		entryElement.appendChild(XMLHelper.createTextElement(doc, "title",
				title != null ? title : "Unspecified"));

		appendIfNotNull(entryElement, getAtomEntryLinkElement(doc, "self", "Refresh", self));

		if(editable){
			appendIfNotNull(entryElement, getAtomEntryLinkElement(doc, "edit", "Edit", getEditLink(self)));
		}

		if (isDocumentElement) {
			addSchemaEtcLinks(entryElement, resourcesURL, canPost, hasService);
		}

		if (content != null) {
			entryElement.appendChild(XMLHelper.createTextElement(doc, "content", content));
		}
		addCategory(entryElement);

		if (payload != null) {
			// add the payload
			Element payloadElement = doc.createElement("sdata:payload");
			entryElement.appendChild(payloadElement);
			// The payload root gets the default namespace; nested references do not repeat it.
			payload.addToElement(doc, payloadElement, "http://schemas.zenvonor.com/sageERP");
		}

		if(eTag != null) {
			entryElement.appendChild(XMLHelper.createTextElement(doc, "http:etag", eTag));
		}

		if (errors != null) {
			for (SDataDiagnosis error : errors) {
				error.addToElement(entryElement);
			}
		}

		return entryElement;
	}

	/**
	 * Get the edit link of this SDataResponseEntry, which will be
	 * in the format of: .../ResourceInstance/ResourceKind/(key),
	 * or whatever else the server needs.
	 *
	 * @return the edit link
	 */
	protected String getEditLink(String id) {
		return id;
	}

	/**
	 * A response entry may specify the ID. If not, we put together an id
	 * in the format of: .../UserInstance/AppName/Contract/ResourceInstance/ResourceKind(key)
	 * @param resourcesURL the base of the URL to the part that is unique to the kind
	 */
	protected String getID(String resourcesURL) {
		String keyValue = getKey();
		// An explicit id wins; otherwise a key "42" with resourcesURL ".../Orders" becomes
		// ".../Orders(" + quoted, encoded "42" + ")".
		return specifiedId == null ? (keyValue == null ? null
				: resourcesURL
						+ "("
						+ SDataHelper.quotedEncodedLiteral(keyValue) + ")")
				: specifiedId;
	}

	protected static Element getAtomEntryLinkElement(Document document, String relationship, String title, String href) {
		// A null href gives no link element, and appendIfNotNull then appends nothing.
		return  (href == null) ? null : 
			getAtomLinkElement(document, "application/atom+xml; type=entry; charset=UTF-8", 
				relationship, title, href);
	}

	protected String getKey() {
		return key;
	}

	/**
	 * Creates an entry with content and title -- used for populating
	 * the service docs.
	 * @param category
	 * @param id
	 * @param title
	 * @param content
	 */
	public static SDataResponseEntry newIntermediateEntry(Category category, String id, String title, String content) {
		return new SDataResponseEntry(category, id, title, content);
	}

	
	/**
	 * Gets the payload part of the Atom entry.
	 * @return the payload of the entry, or null if non-existing
	 */
	public SDataResourceElement getPayload() {
		return payload;
	}
	
}
