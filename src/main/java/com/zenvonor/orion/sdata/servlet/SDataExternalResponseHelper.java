/*
 * Pulls values out of the DOM elements of SData Atom replies for SDataExternalResponse: link hrefs
 * by rel, ids and resource selectors, entry counts and entries, diagnosis lists, linked schemas
 * and payload trees. Each lookup starts from the direct children of the given element and matches
 * node names with their prefix, some of them case-insensitively. A lookup that finds nothing
 * returns null or an empty list. Payloads become a tree of SDataResourceElement objects with
 * text-only elements as leaves, and a linked xs:schema is copied into a standalone document for
 * SDataExternalSchema. The helper keeps no state, so a new instance per call does the same work.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.swt.common.SDataCode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SDataExternalResponseHelper {
	public String getLinkToSelf(Element feed) {
		return getLink("self", feed);
	}

	public String getLinkToFirst(Element feed) {
		return getLink("first", feed);
	}

	public String getLinkToPrevious(Element feed) {
		return getLink("previous", feed);
	}

	public String getLinkToNext(Element feed) {
		return getLink("next", feed);
	}

	public String getLinkToLast(Element feed) {
		return getLink("last", feed);
	}

	public SDataSchema getLinkedSchema(Element element) throws ParserConfigurationException {
		// The link's children are searched for an inline xs:schema, and a link with no such child
		// also gives null, the same as no link at all.
		Element linkElement = getLinkElement("http://schemas.zenvonor.com/sdata/link-relations/schema", element);
		if (linkElement == null) {
			return null;
		}
		return getSchemaUnderLink(linkElement);
	}

	/**
	 * Parses top element for its direct child elements of type sdata:diagnosis
	 * and creates a list of SDataDiagnosis instances from them.
	 * 
	 * @param element
	 *            to parse.
	 * @return a list of diagnosis elements in the response
	 */
	public List<SDataDiagnosis> getDiagnosisList(Element element) {
		// Only children named exactly sdata:diagnosis are read, and a field counts only when it
		// holds a single text node, so an empty or nested field leaves its severity, code, message
		// or application code null.
		List<SDataDiagnosis> dataDiagnoses = new ArrayList<SDataDiagnosis>();
		NodeList topNodeList = element.getChildNodes();
		Node diagnosis;
		NodeList diagnosisContent;
		Node diagnosisContentNode;
		NodeList contents;
		Node fieldNode;
		SDataDiagnosis dataDiagnosis = null;
		int topNodeIndex, diagnosisContentLoop;
		for (topNodeIndex = 0; topNodeIndex < topNodeList.getLength(); topNodeIndex++) {
			if (topNodeList.item(topNodeIndex).getNodeName().equals("sdata:diagnosis")) {
				diagnosis = topNodeList.item(topNodeIndex);
				diagnosisContent = diagnosis.getChildNodes();
				SDataDiagnosis.Severity severity = null;
				SDataCode dataCode = null;
				String message = null;
				String applicationCode = null;
				for (diagnosisContentLoop = 0; diagnosisContentLoop < diagnosisContent.getLength(); diagnosisContentLoop++) {
					diagnosisContentNode = diagnosisContent.item(diagnosisContentLoop);
					contents = diagnosisContentNode.getChildNodes();
					// Whitespace text nodes between fields have no children, so they fail this
					// test and are skipped.
					if (contents.getLength() == 1 && (fieldNode = contents.item(0)).getNodeType() == Node.TEXT_NODE) {
						if (diagnosisContentNode.getNodeName().equals("sdata:severity")) {
							// Severity is trimmed and upper-cased before lookup, so both " warning
							// " and "Warning" are looked up as WARNING.
							severity = SDataDiagnosis.Severity.valueOf(ASCIIComparer.toUpperCase(fieldNode
									.getNodeValue().trim()));
						} else if (diagnosisContentNode.getNodeName().equals("sdata:sdataCode")) {
							dataCode = SDataCode.valueOf(fieldNode.getNodeValue().trim());
						} else if (diagnosisContentNode.getNodeName().equals("sdata:message")) {
							// Message and application code keep their text untrimmed, unlike
							// severity and code.
							message = fieldNode.getNodeValue();
						} else if (diagnosisContentNode.getNodeName().equals("sdata:applicationCode")) {
							applicationCode = fieldNode.getNodeValue();
						}
					}
				}
				// An application code takes precedence over the SData code when both are present; an
				// ApplicationDiagnosis whose application code is empty takes the String constructor too.
				if (applicationCode != null || dataCode == SDataCode.ApplicationDiagnosis) {
					dataDiagnosis = new SDataDiagnosis(severity, applicationCode, message);
				} else {
					dataDiagnosis = new SDataDiagnosis(severity, dataCode, message);
				}
				dataDiagnoses.add(dataDiagnosis);
			}
		}
		return dataDiagnoses;
	}

	private SDataSchema getSchemaUnderLink(Element linkElement) throws ParserConfigurationException {
		Element schemaElement = null;
		NodeList children = linkElement.getChildNodes();
		Node linkNode;
		int linkLoop;
		for (linkLoop = 0; linkLoop < children.getLength(); linkLoop++) {
			linkNode = children.item(linkLoop);
			// The schema element is matched case-insensitively, and only the first one under the
			// link is used.
			if (linkNode.getNodeType() == Node.ELEMENT_NODE
					&& linkNode.getNodeName().equalsIgnoreCase("xs:schema")) {
				schemaElement = (Element) linkNode;
				break;
			}
		}
		if (schemaElement != null) {
			Document schemaDocument = documentOfElement(schemaElement);
			return new SDataExternalSchema(schemaDocument);
		}
		return null;
	}

	private String getLink(String link, Element top) {
		Element linkElement = getLinkElement(link, top);
		// Returns the href of the first matching link; a link with no href gives the empty string
		// that DOM getAttribute returns, not null.
		return linkElement == null ? null : linkElement.getAttribute("href");
	}

	/**
	 * Gets a link element with 'rel' attribute value of 'link', if any.
	 * 
	 * @param top
	 *            starting point
	 * @param link
	 *            to get at
	 * @return link element if found, null if not.
	 */
	private Element getLinkElement(String link, Element top) {
		NodeList children = top.getChildNodes();
		Node linkNode;
		int linkLoop;
		for (linkLoop = 0; linkLoop < children.getLength(); linkLoop++) {
			linkNode = children.item(linkLoop);
			// The element name is matched case-insensitively but the rel value exactly, and the
			// first match in document order wins.
			if (linkNode.getNodeType() == Node.ELEMENT_NODE && linkNode.getNodeName().equalsIgnoreCase("link")) {
				Element linkElement = (Element) linkNode;
				if (linkElement.hasAttribute("rel") && linkElement.getAttribute("rel").equals(link)) {
					return linkElement;
				}
			}
		}
		return null;
	}

	public boolean isEdit(Element entry) {
		// An entry counts as editable when it has a direct link with rel edit; the href of that
		// link is not read.
		Element editElement = getLinkElement("edit", entry);
		return editElement != null;
	}

	public String getEntryId(Element entry) {
		return getId(entry);
	}

	/**
	 * Get the id value within element 'id'.
	 * 
	 * @param feed
	 *            element
	 * @return id text
	 */
	public String getFeedId(Element feed) {
		return getId(feed);
	}

	private String getId(Element top) {
		String id = null;
		NodeList children = top.getChildNodes();
		Node node;
		NodeList contents;
		for (int nodeIndex = 0; nodeIndex < children.getLength(); nodeIndex++) {
			node = children.item(nodeIndex);
			// The loop does not stop at a match, so with several id children the last one holding
			// a single text node wins, and an id holding markup or nothing is passed over.
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("id")) {
				contents = node.getChildNodes();
				if (contents.getLength() == 1 && contents.item(0).getNodeType() == Node.TEXT_NODE) {
					id = contents.item(0).getNodeValue();
				}
			}
		}
		return id;
	}

	public Element getFeedEntry(int entryIndex, Element feed) {
		// Collects the entry children anew on every call; entryIndex must be below
		// getFeedItemCount, or List.get throws IndexOutOfBoundsException.
		return getElementsOfType("entry", feed).get(entryIndex);
	}

	public String getResourceSelector(Element entry) {
		String resource = getEntryId(entry);
		if (resource != null) {
			// For an id such as accounts(42), the split gives accounts and 42), and dropping the
			// last character leaves 42 before quote trimming; only the piece after the first
			// parenthesis is used.
			String[] parsedResource = resource.split("\\(");
			String resourceSelector = null;
			if (parsedResource.length > 1) {
				resourceSelector = parsedResource[1];
				resourceSelector = resourceSelector.substring(0, resourceSelector.length() - 1);
			}
			// With no "(" the selector stays null, and null is returned.
			resourceSelector = SDataHelper.trimQuotes(resourceSelector);
			// Spaces are removed anywhere in the selector, not only at its ends.
			return resourceSelector == null ? null : resourceSelector.trim().replaceAll(" ", "");
		}
		return null;
	}

	public int getFeedItemCount(Element top) {
		List<Element> list = getElementsOfType("entry", top);
		return list.size();
	}

	/**
	 * Finds the direct child elements of the top element which are of the
	 * given type.
	 * 
	 * @param type
	 *            to locate
	 * @param top
	 *            element from where the search is to start
	 * @return List of found elements
	 */
	private List<Element> getElementsOfType(String type, Element top) {
		NodeList children = top.getChildNodes();
		Node node;
		List<Element> result = new ArrayList<Element>();
		for (int nodeIndex = 0; nodeIndex < children.getLength(); nodeIndex++) {
			node = children.item(nodeIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(type)) {
				result.add((Element) node);
			}
		}
		return result;
	}

	public SDataResourceElement getSDataResourceElement(Element entry) {
		SDataResourceElement entity;
		NodeList entryChildList = entry.getChildNodes();
		for (int index = 0; index < entryChildList.getLength(); index++) {
			// Only sdata:payload children are searched, and any text or comment nodes ahead of the
			// resource element are passed over.
			if (entryChildList.item(index).getNodeName().equals("sdata:payload")) {
				Node payload = entryChildList.item(index);
				NodeList content = payload.getChildNodes();
				for (int nodeIndex = 0; nodeIndex < content.getLength(); nodeIndex++) {
					Node child = content.item(nodeIndex);
					if (child.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					// Only the first element child of sdata:payload is converted; the loop ends
					// at that element.
					entity = getResourceElement(child.getNodeName(), child);
					return entity;
				}
			}
		}
		return null;
	}

	private SDataResourceElement getResourceElement(String name, Node payload) {
		List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
		// Each element child becomes a leaf through getFieldData when it holds a single text node
		// or nothing, and one with more than one child node is turned into a nested element by the
		// same rules.
		SDataResourceElement entity = new SDataResourceElement(name, contents);
		NodeList payloadList = payload.getChildNodes();
		Node node, chlidNode;
		for (int nodeIndex = 0; nodeIndex < payloadList.getLength(); nodeIndex++) {
			node = payloadList.item(nodeIndex);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			SDataResourceElement element = getFieldData(node);
			if (element != null) {
				contents.add(element);
			}
			// Pretty-printed nested content has whitespace text around its child elements, so it
			// passes this test, while an element with a single text child was already added as a
			// leaf above.
			if (node.getChildNodes().getLength() > 1) {
				chlidNode = payloadList.item(nodeIndex);
				if (chlidNode.getNodeType() == Node.ELEMENT_NODE) {
					contents.add(getChildResourceElement(chlidNode.getNodeName(), node));
				}
			}
		}
		return entity;
	}

	private SDataResourceElement getSDataResourceElement(String key, String value) {
		return new SDataResourceElement(key, value);
	}

	private SDataResourceElement getFieldData(Node node) {
		SDataResourceElement element = null;
		NodeList list = node.getChildNodes();
		Node fieldNode;
		// A text-only field becomes a key and value leaf, so <name>Acme</name> gives name and
		// Acme, and an empty element gives a leaf whose value is null.
		if (list.getLength() == 1 && (fieldNode = list.item(0)).getNodeType() == Node.TEXT_NODE) {
			element = getSDataResourceElement(node.getNodeName(), fieldNode.getNodeValue());
		} else if (node.hasChildNodes() == false) {
			element = getSDataResourceElement(node.getNodeName(), null);
		}
		return element;
	}

	private SDataResourceElement getChildResourceElement(String name, Node node) {
		return getResourceElement(name, node);
	}

	/**
	 * Create a document from the given element.
	 * 
	 * @param element
	 *            to be converted
	 * @return Document representation of the element
	 * @throws ParserConfigurationException
	 */
	private Document documentOfElement(Element element) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser = null;
		Document document = null;
		try {
			parser = factory.newDocumentBuilder();
			document = parser.newDocument();
			// importNode with deep set to true copies the whole schema subtree into the new
			// document and leaves the reply document unchanged, so the copy can stand as the new
			// document's root.
			Node tempNode = document.importNode(element, true);
			document.appendChild(tempNode);
		} catch (ParserConfigurationException e) {
			throw new ParserConfigurationException(e.getMessage());
		}
		return document;
	}

}
