/*
 * Builds the shared DOM pieces of SData Atom entries and feeds: link elements with a relation,
 * MIME type, title and href, the schema link with an optional version query and embedded schema,
 * the namespace declarations and the category element. The schema and category are fixed at
 * construction and read by createSchemaLink and addCategory. addSchemaEtcLinks writes the schema
 * link before any template, post or service links, so that order appears in the output.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.Category;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SDataAtom {

    /**
     * Paths appended to a resource's base URL; with a base of items the template link is
     * items/$template, and the empty post path leaves the post link equal to items itself.
     */
    private static final String URL_TEMPLATE = "/" + SDataConstants.TEMPLATE;
    private static final String URL_POST = "";
    private static final String URL_SERVICE = "/" + SDataConstants.SERVICE;
    private static final String POST_RELATIONSHIP = "post";
    static final String SCHEMA_RELATIONSHIP = "schema";
    private static final String URL_SCHEMA = "/" + SDataConstants.SCHEMA;
    private static final String TEMPLATE_RELATIONSHIP = "template";
    private static final String SERVICE_RELATIONSHIP = "service";
    private static final String TITLE_TEMPLATE = "Template";
    private static final String TITLE_POST = "Post";
    private static final String TITLE_SERVICE = "Service";
    private static final String TITLE_SCHEMA = "Schema";
    protected static final String TITLE_EDIT = "Edit";
    protected static final String TITLE_SELF = "Refresh";
    protected static final String TITLE_FIRST = "First Page";
    protected static final String TITLE_LAST = "Last Page";
    protected static final String TITLE_PREV = "Previous Page";
    protected static final String TITLE_NEXT = "Next Page";
    /**
     * Prefix joined to short relationship names, so the template relation is this prefix followed
     * by template.
     */
    static final String LINK_RELATIONS = "http://schemas.zenvonor.com/" + "sdata" + "/link-relations/";
    /**
     * Values for the type attribute: the schema link uses the XML one, service links the feed one,
     * and template and post links the entry one.
     */
    protected static final String MIME_XML_XSD = "application/xml; charset=UTF-8";
    protected static final String MIME_ATOM_XML_FEED = "application/atom+xml; type=feed; charset=UTF-8";
    protected static final String MIME_ATOM_XML_ENTRY = "application/atom+xml; type=entry; charset=UTF-8";

    protected static final String SELF_RELATIONSHIP = "self";
    protected static final String EDIT_RELATIONSHIP = "edit";
    protected static final String FIRST_RELATIONSHIP = "first";
    protected static final String LAST_RELATIONSHIP = "last";
    protected static final String PREV_RELATIONSHIP = "previous";
    protected static final String NEXT_RELATIONSHIP = "next";

    protected static final String LINK_TAG = "link";
    protected static final String RELATIONSHIP_ATTRIBUTE = "rel";
    protected static final String TITLE_ATTRIBUTE = "title";
    protected static final String TYPE_ATTRIBUTE = "type";
    protected static final String HREF_ATTRIBUTE = "href";

    protected static final String ENTRY_TAG = "entry";
    protected static final String FEED_TAG = "feed";

    protected static final String ID_TAG = "id";

    private final SDataSchema includedSchema;
    private final Category category;

    /**
     * A null category makes addCategory add nothing; a null schema drops the version query and the
     * embedded schema element.
     */
    protected SDataAtom(Category category, SDataSchema schema) {
        this.includedSchema = schema;
        this.category = category;
    }

    /**
     * Both shorter constructors default the category to Category.resource; this one keeps the
     * given schema, the no-argument one uses none.
     */
    protected SDataAtom(SDataSchema schema) {
        this(Category.resource, schema);
    }

    protected SDataAtom() {
        this(Category.resource, null);
    }

    /**
     * Lets callers pass the possibly null result of getAtomLinkElement without adding an empty
     * child.
     */
    protected static void appendIfNotNull(Element entry, Element child) {
        if (child != null) {
            entry.appendChild(child);
        }
    }

    /**
     * Prepends LINK_RELATIONS to the short relationship; note getAtomLinkElement takes type before
     * relationship, the reverse of this method.
     */
    protected static Element getLinkRelationElement(Document document, String relationship, String type, String title, String href) {
        return getAtomLinkElement(document, type, LINK_RELATIONS + relationship, title, href);
    }

    protected static Element getAtomLinkElement(Document document, String type, String relationship, String title, String href) {
        Element link;
        // When href is null no element is created and null is returned, so callers must skip the
        // result, as appendIfNotNull does.
        if (href != null) {
            link = document.createElement(LINK_TAG);
            link.setAttribute(RELATIONSHIP_ATTRIBUTE, relationship);
            link.setAttribute(TYPE_ATTRIBUTE, type);
            link.setAttribute(TITLE_ATTRIBUTE, title);
            link.setAttribute(HREF_ATTRIBUTE, href);
        } else {
            link = null;
        }

        return link;
    }

    /**
     * Include a link to the resource's schema, and (optionally) template, post
     * and service links.
     *
     * @param parent Element for the atom that will contain the links.
     * @param urlBase Base URL for the Resource.
     * @param canPost whether to add template and post links
     * @param hasService whether to add a service link
     */
    protected void addSchemaEtcLinks(Element parent, String urlBase, boolean canPost, boolean hasService) {
        Document document = parent.getOwnerDocument();

        createSchemaLink(urlBase, parent);

        if (canPost) {
            parent.appendChild(getAtomLinkElement(document, MIME_ATOM_XML_ENTRY, LINK_RELATIONS + TEMPLATE_RELATIONSHIP, TITLE_TEMPLATE, urlBase + URL_TEMPLATE));
            parent.appendChild(getAtomLinkElement(document, MIME_ATOM_XML_ENTRY, LINK_RELATIONS + POST_RELATIONSHIP, TITLE_POST, urlBase + URL_POST));
        }

        if (hasService) {
            parent.appendChild(getAtomLinkElement(document, MIME_ATOM_XML_FEED, LINK_RELATIONS + SERVICE_RELATIONSHIP, TITLE_SERVICE, urlBase + URL_SERVICE));
        }
    }

    protected final void createSchemaLink(String urlBase, Element atomElement) {
        Document document = atomElement.getOwnerDocument();

        // Example: a schema reporting version 2 gives base/$schema?version=2; with no schema, or a
        // null version, the link is base/$schema.
        String schemaVersion = (null == includedSchema) ? null : includedSchema.getVersion();

        Element linkElement = getAtomLinkElement(document, MIME_XML_XSD, LINK_RELATIONS + SCHEMA_RELATIONSHIP, TITLE_SCHEMA,
                urlBase + URL_SCHEMA + ((null == schemaVersion) ? "" : "?version=" + schemaVersion));

        atomElement.appendChild(linkElement);

        if (includedSchema != null) {
            // Builds the prefixed name sdata:schema, matching the sdata prefix that addNamespaces
            // declares.
            final String SDATA_SCHEMA_TAG = "sdata" + ":" + SDataConstants.BASE_SCHEMA;
            Element newLinkElement = document.createElement(SDATA_SCHEMA_TAG);

            // The wrapper is attached first, then filled with the schema's own element built in
            // the same document.
            atomElement.appendChild(newLinkElement);
            newLinkElement.appendChild(includedSchema.getAsElement(document));
        }
    }

    /**
     * Declares the sdata, http and xsi prefixes and makes Atom the default namespace via the plain
     * xmlns attribute.
     */
    protected static final void addNamespaces(Element parent) {
        parent.setAttribute("xmlns:sdata", SDataConstants.SDATA_NAMESPACE_VALUE);
        parent.setAttribute("xmlns:http", "http://schemas.zenvonor.com/sdata/http/2008/1");
        parent.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        parent.setAttribute(SDataConstants.XML_NAMESPACE_TAG, "http://www.w3.org/2005/Atom");
    }

    /**
     * Adds the category's element only when a category was supplied at construction.
     */
    protected final void addCategory(Element atomElement) {
        if (null != category) {
            atomElement.appendChild(category.toElement(atomElement.getOwnerDocument()));
        }
    }
}
