package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Immutable node of an SData payload tree: a FIELD holds a string value, a REFERENCE holds child
 * elements plus optional key and url, CDATA holds raw text with no name, and EMPTY is an element
 * with neither text nor nil marker.
 */
public class SDataResourceElement {
	
	public static final String DEFAULT_NAMESPACE = "xmlns";
	public static final String NAMESPACE_SEPARATOR = ":";

	public static final String XSI_NIL = "xsi:nil";

	private static final String EMPTY_STRING = "";
	private static final String TRUE_STRING = "true";
	private static final String FALSE_STRING = "false";

	private final Type type;
	private final String name;
	private final String value;
	private final String key;
	private final String url;
	private final List<SDataResourceElement> contents;

	public enum Type {
		FIELD, REFERENCE, CDATA, EMPTY
	}

	/**
	 * Create an element representing a data object.
	 * @param node
	 */
	SDataResourceElement(Element node) {
		name = node.getNodeName();
		// Children whose names contain a prefix (such as "sdata:...") do not count, so an element
		// holding only prefixed children is still read as a field or empty element and those
		// children are dropped.
		if (containsNoElements(node)) {
			TypeAndValue tv = getTypeAndValueOfEmptyNode(node);
			type = tv.type;
			value = tv.value;
			contents = null;
			key = null;
			url = null;
		} else {
			type = Type.REFERENCE;
			value = null;
			// hasAttribute is checked first because getAttribute returns an empty string rather
			// than null when the attribute is absent, and a null key or url means "not written" in
			// newReferenceElement.
			key = node.hasAttribute("sdata:key") ? node
					.getAttribute("sdata:key") : null;
			url = node.hasAttribute("sdata:url") ? node
					.getAttribute("sdata:url") : null;

			contents = new ArrayList<SDataResourceElement>();
			NodeList children = node.getChildNodes();
			// Only element children are kept; text, comments and processing instructions between
			// them are skipped, so whitespace indentation never becomes content.
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					contents.add(new SDataResourceElement((Element) child));
				}
			}
		}
	}

	/**
	 * Create a "field" element, a simple string value.
	 *
	 * @param name
	 *            -- the name of the element
	 * @param value
	 *            -- if null, generate xsi:nil = true, if empty string,
	 *            generate xsi:nil = false
	 */
	public SDataResourceElement(final String name, final String value) {
		type = Type.FIELD;
		this.name = name;
		this.key = null;
		this.url = null;
		this.value = value;
		this.contents = null;
	}

	/**
	 * Create a "reference" element, a nested structure of contents.
	 * @param name
	 * @param contents
	 * @param key
	 * @param url
	 */
	public SDataResourceElement(final String name,
			final List<SDataResourceElement> contents, final String key,  final String url) {
		type = Type.REFERENCE;
		this.name = name;
		this.key = key;
		this.url = url;
		value = null;
		this.contents = contents;
	}

	/**
	 * Create a "reference" element, a nested structure of contents, with no key and no url.
	 * @param name
	 * @param contents
	 */
	public SDataResourceElement(final String name, final List<SDataResourceElement> contents) {
		type = Type.REFERENCE;
		this.name = name;
		this.key = null;
		this.url = null;
		value = null;
		this.contents = contents;
	}
	
	/**
	 * Create a reference element, a list where the items of the list represent the related document.
	 * @param name
	 * @param url
	 * @param contents
	 */
	public static final SDataResourceElement newChildrenList(String name, String url, List<SDataResourceElement> contents){
		// Same shape as the public reference constructor but with no key, so the output carries
		// sdata:url only.
		return new SDataResourceElement(Type.REFERENCE, name, null, url, null, contents);
	}

	private SDataResourceElement(Type type, final String name, final String key,
			final String url, final String value,
			final List<SDataResourceElement> contents) {
		this.type = type;
		this.name = name;
		this.key = key;
		this.url = url;
		this.value = value;
		this.contents = contents;
	}

	/**
	 * Create an element with CDATA text
	 * @param textCDATA
	 */
	public SDataResourceElement(String textCDATA) {
		type = Type.CDATA;
		name = null;
		key = null;
		url = null;
		value = textCDATA;
		contents = null;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Calls on this method should check the type
	 * first.
	 *
	 * @return the value as a String
	 * @throws IllegalStateException if the type is REFERENCE
	 */
	public String getValue() {
		// CDATA and EMPTY are allowed here; EMPTY always yields an empty string when built from a
		// DOM node.
		if (type == Type.REFERENCE) {
			throw new IllegalStateException("You cannot take the value of a Reference type");
		}

		return value;
	}

	/**
	 * Calls on this method should check the type
	 * first.
	 *
	 * @return the contents of this element as a list of SDataResourceElements
	 * @throws IllegalStateException if the type is FIELD
	 */
	public List<SDataResourceElement> getContents() {
		// EMPTY returns a fresh empty list, so callers may add to it without affecting this
		// element.
		if (type == Type.FIELD) {
			throw new IllegalStateException("You cannot get the contents of a Field type");
		} else if (type == Type.EMPTY) {
			assert contents == null;
			return new ArrayList<SDataResourceElement>();
		} else {
			// May be null for a REFERENCE built with a null list, or for CDATA, whose contents are
			// always null.
			return contents;
		}
	}

	/**
	 * Provides the reference children of this element as
	 * a list of SDataRelatedResources.
	 *
	 * @return the contents as a list of SDataRelatedResources
	 * @throws IllegalStateException if the type is FIELD
	 */
	public List<SDataRelatedResource> getRelatedEntries() {
		List<SDataRelatedResource> relatedList = new ArrayList<SDataRelatedResource>();

		if (type == Type.FIELD) {
			throw new IllegalStateException("You cannot get the related entries of a Field type");
		} else if (type == Type.EMPTY) {
			assert contents == null;
		} else {
			// Only REFERENCE children become related entries; the path is parent name, '/', child
			// name, e.g. "Order/Lines".
			for (SDataResourceElement child : contents) {
				if (child.type == Type.REFERENCE) {
					relatedList.add(new SDataRelatedResource(
							name + '/' + child.name,
							"",
							child.name));
				}
			}
		}

		return relatedList;
	}

	public Map<String, SDataResourceElement> getContentMap() {
		List<SDataResourceElement> contents = getContents();
		Map<String, SDataResourceElement> map =
			new HashMap<String, SDataResourceElement>();
		// With duplicate child names the last child wins, so repeated elements collapse to one map
		// entry.
		for (SDataResourceElement dataResourceElement : contents) {
			map.put(dataResourceElement.name,
					dataResourceElement);
		}
		return map;
	}

	/**
	 * Convert this SDataResourceElement to DOM format and add it to the
	 * given node.
	 * @param doc
	 * @param element
	 * @param namespace
	 */
	void addToElement(Document doc, Element element, String namespace) {
		// The namespace is passed only to a REFERENCE; field, empty and CDATA output never gets an
		// xmlns attribute.
		if (type == Type.FIELD) {
			Element newElement = newFieldElement(doc);
			element.appendChild(newElement);
		} else if (type == Type.EMPTY) {
			Element newElement = newEmptyElement(doc);
			element.appendChild(newElement);
		} else if (type == Type.REFERENCE) {
			Element newElement = newReferenceElement(doc, namespace);
			element.appendChild(newElement);
		} else if (type == Type.CDATA){
			CDATASection cdataSection = doc.createCDATASection(value);
			element.appendChild(cdataSection);
		} else {
			@SuppressWarnings("unused")  // should never happen
			Object o = null;
		}
	}

	private Element newEmptyElement(Document doc) {
		return doc.createElement(name);
	}

	private Element newFieldElement(Document doc) {
		Element fieldElement = doc.createElement(name);

		// null and "" are kept apart on output: null gives xsi:nil="true", "" gives
		// xsi:nil="false", mirroring how getTypeAndValueOfEmptyNode reads them back.
		if(null == value){
			// Create element will nil = true attribute
			fieldElement.setAttribute(XSI_NIL, TRUE_STRING);
		} else if (value.isEmpty()) {
			// Create element with some nil = false attribute
			fieldElement.setAttribute(XSI_NIL, FALSE_STRING);
		} else {
			// Create element with text as the value, carriage returns removed
			Text node = doc.createTextNode(value.replaceAll("\r", ""));
			// Carriage returns are stripped, so "a\r\nb" is written as "a\nb".
			fieldElement.appendChild(node);
		}

		return fieldElement;
	}
	
	private Element newReferenceElement(Document doc, String namespace) {
		Element reference = doc.createElement(name);

		if (namespace != null) {
			reference.setAttribute(DEFAULT_NAMESPACE, namespace);
		}

		if (key != null) {
			reference.setAttribute("sdata:key", key);
		}
		if (url != null) {
			reference.setAttribute("sdata:url", url);
		}

		if (contents != null) {
			for (SDataResourceElement c : contents) {
				// Children get a null namespace, so xmlns appears only on the outermost reference.
				c.addToElement(doc, reference, null);
			}
		}

		return reference;
	}

	private static boolean containsNoElements(Element node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node item = list.item(i);
			// Any element child with an unprefixed name makes the node a REFERENCE; prefixed ones
			// are ignored.
			if (item.getNodeType() == Node.ELEMENT_NODE && !item.getNodeName().contains(":")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param node Must have no element children
	 */
	private static TypeAndValue getTypeAndValueOfEmptyNode(Element node) {
		TypeAndValue tv = new TypeAndValue();

		// the node might have text value
		tv.value = XMLHelper.getTextValue(node);
		if (tv.value == null) {
			// might be an empty type or a field with xsi:nil attribute
			Attr nil = node.getAttributeNode(XSI_NIL);

			// getSpecified excludes nil attributes that come only from a DTD default, so only an
			// explicit xsi:nil marks a field.
			if (nil != null && nil.getSpecified()) {
				tv.type = Type.FIELD;

				// Any value other than "true" (case-insensitive), including "1", is treated as
				// nil="false" and gives an empty string.
				if (!isTrue(nil)) {
					// specified nil="false", so value is blank
					tv.value = EMPTY_STRING;
				} // else value was nil = true, so return null
			} else {
				// No text and no explicit nil gives EMPTY with an empty string value, which is
				// later written back as a bare element.
				tv.type = Type.EMPTY;
				tv.value = EMPTY_STRING;
			}
		} else {
			tv.type = Type.FIELD;
		}

		return tv;
	}

	private static boolean isTrue(Attr nilAttr) {
		return nilAttr.getValue().equalsIgnoreCase(TRUE_STRING);
	}

	private static class TypeAndValue {
		private Type type;
		private String value;
	}
}
