/*
 * Reads a parsed SData reply document and sorts it by its root element: an Atom entry, an Atom
 * feed, a diagnoses list, a tracking element or an xs:schema. getEntry and getFeed turn the root
 * into response objects through SDataExternalResponseHelper, and on the way they store any linked
 * schema and any diagnoses on this instance. getSchema and getDiagnoses fall back on those stored
 * values when the root is not itself a schema or diagnoses, so they only find them after getEntry
 * or getFeed has run. These four accessors throw IllegalStateException when the document is null
 * or holds nothing of the kind asked for.
 */
package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDataExternalResponse implements SDataResponse {

	private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	private static final String ENTRY_ERROR = "Response doesnot contains entry object";
	private static final String FEED_ERROR = "Response doesnot contains feed object";
	private static final String SCHEMA_ERROR = "Response doesnot contains schema object";
	private static final String DIAGNOSES_ERROR = "Response doesnot contains diagnoses object";
	private final int responseCode;
	private final Document document;
	/**
	 * Set as a side effect of getEntry or getFeed, and overwritten on each such call, with null
	 * when the element has no schema link.
	 */
	private SDataSchema dataSchema;
	/**
	 * Filled by getEntry or getFeed only when diagnoses are found, and replaced by getDiagnoses
	 * when the root is a diagnoses element; a later read that finds none leaves the old value in
	 * place.
	 */
	private SDataDiagnoses dataDiagnoses;

	public SDataExternalResponse(int responseCode, Document document) {
		this.responseCode = responseCode;
		this.document = document;
	}

	@Override
	public void addToResponse(HttpServletResponse response, String resourcesURL, String fullURL,
			SDataDiagnoses sdataDiagnoses) {

	}

	@Override
	public SDataResponseEntry getEntry() {
		if (document != null) {
			SDataExternalResponseHelper helper = new SDataExternalResponseHelper();
			Element entry = document.getDocumentElement();
			if (isEntry()) {// we check whether the entry contain the entry
				// object for performing the operation
				boolean edit = helper.isEdit(entry);
				SDataResourceElement dataResourceElement = helper.getSDataResourceElement(entry);
				// The same diagnoses go both into the returned entry and, when there are any, into
				// the stored field that getDiagnoses reads.
				List<SDataDiagnosis> errors = helper.getDiagnosisList(entry);

				if (!errors.isEmpty()) {
					dataDiagnoses = new SDataDiagnoses();
					dataDiagnoses.addAll(errors);
				}
				try {
					// The checked parser-configuration exception is wrapped, so callers see an
					// unchecked exception.
					dataSchema = helper.getLinkedSchema(entry);
				} catch (ParserConfigurationException e) {
					throw new RuntimeException(e);
				}

				// The entry is built with the seven-argument constructor and the linked schema,
				// while feed entries below use the five-argument one with no schema.
				return new SDataResponseEntry(dataResourceElement, helper.getResourceSelector(entry),
						helper.getEntryId(entry), edit, errors, dataSchema, null);

			} else {
				throw new IllegalStateException(ENTRY_ERROR);
			}
		} else {
			throw new IllegalStateException(ENTRY_ERROR);
		}
	}

	@Override
	public SDataResponseFeed getFeed() {
		if (document != null) {
			SDataExternalResponseHelper helper = new SDataExternalResponseHelper();
			Element feed = document.getDocumentElement();
			if (isFeed()) { // we check whether the feed contain the feed object
				// for performing the operation
				int entryCount = helper.getFeedItemCount(feed);
				List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
				int entryIndex;
				for (entryIndex = 0; entryIndex < entryCount; entryIndex++) {
					Element entry = helper.getFeedEntry(entryIndex, feed);
					if (isEntry(entry)) {
						boolean edit = helper.isEdit(entry);
						SDataResourceElement dataResourceElement = helper.getSDataResourceElement(entry);
						List<SDataDiagnosis> entryErrors = helper.getDiagnosisList(entry);
						entries.add(new SDataResponseEntry(dataResourceElement, helper.getResourceSelector(entry),
								helper.getEntryId(entry), edit, entryErrors));
					}
				}
				// Any of the five paging links is null when the feed has no link with that rel.
				PagingInfo pagingInfo = new SDataExternalPagingInfo(helper.getLinkToFirst(feed),
						helper.getLinkToLast(feed), helper.getLinkToNext(feed), helper.getLinkToPrevious(feed),
						helper.getLinkToSelf(feed));
				try {
					dataSchema = helper.getLinkedSchema(feed);
				} catch (ParserConfigurationException e) {
					throw new RuntimeException(e);
				}
				// Only diagnoses placed directly under the feed are stored on this instance;
				// per-entry diagnoses stay inside their entries.
				List<SDataDiagnosis> feedErrors = helper.getDiagnosisList(feed);
				if (!feedErrors.isEmpty()) {
					dataDiagnoses = new SDataDiagnoses();
					dataDiagnoses.addAll(feedErrors);
				}

				return new SDataResponseFeed(entries, pagingInfo, null, helper.getFeedId(feed),
						dataSchema);
			} else {
				throw new IllegalStateException(FEED_ERROR);
			}
		} else {
			throw new IllegalStateException(FEED_ERROR);
		}
	}

	@Override
	public SDataDiagnoses getDiagnoses() {
		if (document != null) {
			// When the root is a diagnoses element, every call builds a fresh SDataDiagnoses that
			// replaces whatever getEntry or getFeed stored.
			if (isDiagnoses()) {// we check whether the response contains the
				// diagnoses object for performing the operation
				dataDiagnoses = new SDataDiagnoses();
				SDataExternalResponseHelper helper = new SDataExternalResponseHelper();
				List<SDataDiagnosis> dataDiagnosis = helper.getDiagnosisList(document.getDocumentElement());
				dataDiagnoses.addAll(dataDiagnosis);
				return dataDiagnoses;
			}
			// Otherwise the diagnoses stored by an earlier getEntry or getFeed call are returned,
			// so calling this first on an entry or feed reply throws.
			if (dataDiagnoses != null) {
				return dataDiagnoses;
			} else {
				throw new IllegalStateException(DIAGNOSES_ERROR);
			}
		} else {
			throw new IllegalStateException(DIAGNOSES_ERROR);
		}
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public SDataSchema getSchema() {
		if (document != null) {
			// A schema root is wrapped anew on each call; otherwise the schema linked from the
			// last entry or feed read is returned.
			if (isSchema()) {
				return new SDataExternalSchema(document);
			} else if (dataSchema != null) {
				return dataSchema;
			} else {
				throw new IllegalStateException(SCHEMA_ERROR);
			}
		} else {
			throw new IllegalStateException(SCHEMA_ERROR);
		}
	}

	@Override
	public SDataTracking getTracking() {
		return null;
	}

	@Override
	public boolean isDiagnoses() {
		if (document != null) {
			Element diagnosesElement = document.getDocumentElement();
			// Node type 1 is Node.ELEMENT_NODE, and the name is compared with its prefix as
			// written, so a diagnoses element bound to another prefix does not match.
			return (diagnosesElement.getNodeType() == 1) && diagnosesElement.getNodeName().equals(
					"sdata:diagnoses");
		}
		return false;
	}

	@Override
	public boolean isTracking() {
		if (document != null) {
			Element trackingElement = document.getDocumentElement();
			return (trackingElement.getNodeType() == 1) && trackingElement.getNodeName().equals(
					"sdata:tracking");
		}
		return false;
	}

	private boolean isEntry() {
		if (document != null) {
			Element entryElement = document.getDocumentElement();
			return (entryElement.getNodeType() == 1) && entryElement.getNodeName().equals("entry");
		}
		return false;
	}

	private boolean isFeed() {
		if (document != null) {
			Element feedElement = document.getDocumentElement();
			// A feed qualifies only when its root declares the Atom namespace through a literal
			// default xmlns attribute; a prefixed root such as atom:feed fails, and getFeed then
			// throws.
			return (feedElement.getNodeType() == 1) && feedElement.getNodeName().equals("feed") && feedElement
					.hasAttribute("xmlns") && feedElement.getAttribute("xmlns").equals(
					ATOM_NAMESPACE);
		}
		return false;
	}

	private boolean isSchema() {
		if (document != null) {
			Element schemaElement = document.getDocumentElement();
			return (schemaElement.getNodeType() == 1) && schemaElement.getNodeName().equals(
					"xs:schema");
		}
		return false;
	}

	/**
	 * Checks an element taken from a feed, unlike isEntry() which checks the document root; a null
	 * element gives false.
	 */
	private boolean isEntry(Element entry) {
		if (entry != null) {
			return (entry.getNodeType() == 1) && entry.getNodeName().equals("entry");
		}
		return false;
	}
}
