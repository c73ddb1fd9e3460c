/*
 * Builds an Atom feed DOM element from a list of response entries and optional paging info. The
 * shorter constructors chain down to the full one, filling in no schema, Category.collection, and
 * true for both canPost and hasService. createElement appends children in a fixed order:
 * namespaces, id, then either a single self link or the paging links, then schema links, category,
 * every entry, and finally the feed-level diagnoses.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.Category;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstraction of the Atom feed tag for the purpose of returning data to
 * the client.  This not intended to support accepting data from the user,
 * but rather, it simply gives a convenient abstraction for representing
 * responses from data retrieved based on user requests.
 */
public class SDataResponseFeed extends SDataAtom {

	private final String id;
	private final PagingInfo pagingInfo;
	private final List<SDataResponseEntry> entries;
	private final String resourceSetURL;
	private final boolean canPost;
	private final boolean hasService;

	public SDataResponseFeed(List<SDataResponseEntry> entries,
			PagingInfo pagingInfo, String resourceSetURL, String id) {
		this(entries, pagingInfo, resourceSetURL, id, null);
	}

	public SDataResponseFeed(List<SDataResponseEntry> entries,
			PagingInfo pagingInfo, String resourceSetURL, String id,
			SDataSchema schema) {
		this(entries, pagingInfo, resourceSetURL, id, schema, Category.collection);
	}

	public SDataResponseFeed(List<SDataResponseEntry> entries,
			PagingInfo pagingInfo, String resourceSetURL, String id,
			SDataSchema schema, Category category) {
		this(entries, pagingInfo, resourceSetURL, id, schema, category, true, true);
	}

	public SDataResponseFeed(List<SDataResponseEntry> entries,
			PagingInfo pagingInfo, String resourceSetURL, String id,
			SDataSchema schema, Category category, boolean canPost, boolean hasService) {
		super(category, schema);
		this.entries = entries;
		this.id = id;
		this.pagingInfo = pagingInfo;
		this.resourceSetURL = resourceSetURL;
		this.canPost = canPost;
		this.hasService = hasService;
	}

	/**
	 * Starts a new document, so the feed becomes the root element of its own document.
	 */
	Element createElement(String resourcesURL, List<SDataDiagnosis> errors) {
		return createElement(XMLHelper.createDocument(), resourcesURL, errors);
	}

	public Element createElement(Document doc, String resourcesURL,
			List<SDataDiagnosis> errors) {
		Element feedElement = doc.createElement("feed");
		feedElement.setAttribute("xmlns:opensearch", "http://a9.com/-/spec/opensearch/1.1/");
		feedElement.setAttribute("xmlns:sle", "http://www.microsoft.com/schemas/rss/core/2005");

		addNamespaces(feedElement);

		feedElement.appendChild(XMLHelper.createTextElement(doc, "id", id));

		// Without paging info, the self link is the resource set URL itself, and no first, last,
		// previous or next links are written.
		if (pagingInfo == null) {
			appendIfNotNull(feedElement, getAtomLinkElement(doc, "self", "Refresh", resourceSetURL));
		} else {
			// Writes the resource set URL into the PagingInfo passed to the constructor before any
			// of its links are read; the change persists on that shared object.
			pagingInfo.setResourceSetURL(resourceSetURL);

			pagingInfo.getOpenSearchResult().addToDOM(feedElement);

			// A link whose href is null is skipped, so a missing previous or next page adds no
			// element.
			appendIfNotNull(feedElement, getAtomLinkElement(doc, "self", "Refresh", pagingInfo.getSelfLink()));

			appendIfNotNull(feedElement, getAtomLinkElement(doc, "first", "First Page", pagingInfo.getFirstLink()));

			appendIfNotNull(feedElement, getAtomLinkElement(doc, "last", "Last Page",pagingInfo.getLastLink()));


			appendIfNotNull(feedElement, getAtomLinkElement(doc, "previous", "Previous Page", pagingInfo.getPreviousLink()));

			appendIfNotNull(feedElement, getAtomLinkElement(doc, "next", "Next Page", pagingInfo.getNextLink()));
		}

		addSchemaEtcLinks(feedElement, resourcesURL, canPost, hasService);

		addCategory(feedElement);

		for (SDataResponseEntry entry : entries) {
			// Each entry is built in the same document with the two-argument form, so it declares
			// no namespaces, adds no schema links and carries only its own diagnoses.
			feedElement.appendChild(entry.createElement(doc, resourcesURL));
		}

		// Feed-level diagnoses come after all entries; a null list adds nothing.
		if (errors != null) {
			for (SDataDiagnosis error : errors) {
				error.addToElement(feedElement);
			}
		}

		return feedElement;
	}

	/**
	 * This overload fixes the media type to feed. The four-argument calls in this class resolve
	 * here, so feed links say type=feed while entry links say type=entry.
	 */
	private static Element getAtomLinkElement(Document document,
			String rel, String title, String href) {
		return getAtomLinkElement(document,
				"application/atom+xml; type=feed; charset=UTF-8",
				rel, title, href);
	}

	/**
	 * Returns a fresh copy, so callers cannot change the feed's list; null entries give an empty
	 * list.
	 */
	public List<SDataResponseEntry> getEntries() {
		List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();
		if (entries != null) {
			list.addAll(entries);
		}
		return list;
	}
	
}
