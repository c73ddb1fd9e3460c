/*
 * Enumerates the sData category terms and turns each one into a DOM "category" element. The
 * element's scheme is the fixed categories URI, and its term and label are both the constant's
 * name.
 */
package com.zenvonor.orion.sdata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Defines the possible values used in category as sData element.
 * For example <category term="query" scheme="http://schemas.zenvonor.com/sdata/categories" label="query" />
 */
public enum Category {
    application,

    collection,

    contract,

    dataset,

    group,

    provider,

    resource,

    operation,

    request,

    response,

    schema,

    service,

    queries,

    /**
     * {@link Query}s
     */
    query;

    public static final String SCHEME_ATTRIBUTE_VALUE = "http://schemas.zenvonor.com/sdata/categories";

    public static final String SCHEME_ATTRIBUTE_TAG = "scheme";

    public static final String TERM_ATTRIBUTE_TAG = "term";

    public static final String LABEL_ATTRIBUTE_TAG = "label";

    public final Element toElement(Document doc) {
        Element category = doc.createElement("category");
        category.setAttribute(SCHEME_ATTRIBUTE_TAG, SCHEME_ATTRIBUTE_VALUE);
        // An enum's toString() gives the declared constant name, so query yields term="query" and
        // label="query"; renaming a constant changes the emitted XML.
        category.setAttribute(TERM_ATTRIBUTE_TAG, toString());
        category.setAttribute(LABEL_ATTRIBUTE_TAG, toString());
        return category;
    }
}
