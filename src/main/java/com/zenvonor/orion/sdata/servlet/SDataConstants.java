/*
 * Shared string, character and charset constants for SData URLs, query parameters, operator
 * tokens, HTTP headers and XML namespaces. Several are composed from smaller ones, so a change to
 * a base piece carries into every value derived from it.
 */
package com.zenvonor.orion.sdata.servlet;

import java.nio.charset.Charset;

/**
 * A collection of common constants and patterns for use in the SData servlet
 * environment.
 */
@SuppressWarnings("WeakerAccess")
public final class SDataConstants {

    private SDataConstants() {
        // This is to prevent this class from being instantiated.
    }

    /**
     * Looked up by its standard name; forName throws at class load if the name is unsupported,
     * though US-ASCII is a charset every Java platform must provide.
     */
    public static final Charset asciiCharset = Charset.forName("US-ASCII");

    // The URL "path" segment for this protocol.
    public static final String SDATA = "sdata";

    // The URL "dataset" symbol to indicate the default dataset
    public static final char DEFAULT_DATASET = '-';

    // The URL ending segment for submission of an empty template resource
    public static final char SPECIAL = '$';
    public static final String BASE_TEMPLATE = "template";
    /**
     * Special segments are the $ marker plus a base word, so TEMPLATE is $template and SCHEMA is
     * $schema; SDataAtom prefixes these with a slash when building links.
     */
    public static final String TEMPLATE = SPECIAL
            + BASE_TEMPLATE;

    // The URL ending segment for a service resource
    public static final String BASE_SERVICE = "service";
    public static final String SERVICE = SPECIAL
            + BASE_SERVICE;

    // The URL ending segment for a schema resource
    public static final String BASE_SCHEMA = "schema";
    public static final String SCHEMA = SPECIAL
            + BASE_SCHEMA;

    // The URL ending segment for a batch resource
    public static final String BASE_BATCH = "batch";
    public static final String BATCH = SPECIAL
            + BASE_BATCH;

    /**
     * The children and system base words stay private, so only the composed $children and $system
     * forms are visible outside.
     */
    private static final String BASE_CHILDREN = "children";
    public static final String CHILDREN = SPECIAL
            + BASE_CHILDREN;

    private static final String BASE_SYSTEM = "system";
    public static final String SYSTEM = SPECIAL
            + BASE_SYSTEM;

    public static final String XML_NAMESPACE_TAG = "xmlns";
    public static final String SDATA_PART_TAG = ":" + SDATA;
    /**
     * SDATA_PART_TAG is :sdata, so this is xmlns:sdata, the attribute name SDataDiagnoses uses to
     * declare the prefix on its root element.
     */
    public static final String SDATA_NAMESPACE_TAG = XML_NAMESPACE_TAG + SDATA_PART_TAG;
    public static final String SDATA_NAMESPACE_VALUE = "http://schemas.zenvonor.com/" + SDATA + "/2008/1";

    // The part of a URL segment reference that contains a token
    public static final String DDASH = "--";
    /**
     * These double-dash forms are literal strings, not built from DDASH, so a change to DDASH does
     * not reach them.
     */
    public static final String DDASH_LIST = "--list";
    public static final String DDASH_TYPE = "--type";
    /**
     * Operator tokens in their literal spellings; comparison, logic and equality use short words,
     * while plus, minus, comma and the parentheses are symbols.
     */
    public static final String GREATER_THAN_OR_EQUAL_OPERATOR = "ge";
    public static final String GREATER_THAN_OPERATOR = "gt";
    public static final String LESS_THAN_OR_EQUAL_OPERATOR = "le";
    public static final String LESS_THAN_OPERATOR = "lt";

    public static final String COMMA_OPERATOR = ",";
    public static final String RIGHT_BRACE_OPERATOR = ")";
    public static final String LEFT_BRACE_OPERATOR = "(";
    public static final String OR_OPERATOR = "or";
    public static final String AND_OPERATOR = "and";
    public static final String NOT_OPERATOR = "not";
    public static final String MULTIPLY_OPERATOR = "mul";
    public static final String PLUS_OPERATOR = "+";
    public static final String MINIUS_OPERATOR = "-";
    public static final String EQUALS_OPERATOR = "eq";
    public static final String NOT_EQUALS_OPERATOR = "ne";
    public static final String LIKE_OPERATOR = "like";
    public static final String IN_OPERATOR = "in";

    /**
     * Parameter names kept with their exact capitalisation, such as startIndex, orderBy and
     * includeSchema.
     */
    public static final String STARTINDEX_PARAMETER = "startIndex";
    public static final String COUNT_PARAMETER = "count";

    public static final String WHERE_PARAMETER = "where";
    public static final String ORDERBY_PARAMETER = "orderBy";

    public static final String SEARCH_PARAMETER = "search";
    public static final String INCLUDE_PARAMETER = "include";
    public static final String PRECEDENCE_PARAMETER = "precedence";

    public static final String FORMAT_PARAMETER = "format";
    public static final String LANGUAGE_PARAMETER = "language";
    public static final String VERSION_PARAMETER = "version";
    public static final String TRACKINGID_PARAMETER = "trackingID";

    public static final String SELECT_PARAMETER = "select";
    public static final String ORDERBY_DESC_PARAMETER = "desc";
    public static final String WITH_SCHEMA_PARAMETER = "includeSchema";
    public static final String RETURN_DELTA_PARAMETER = "returnDelta";

    public static final String STARTKEY_PARAMETER = "startKey";
    public static final String KEYDIRECTION_PARAMETER = "keyDirection";

    /**
     * Four comparison directions, in the same less-than and greater-than families as the lt, le,
     * gt and ge tokens.
     */
    public enum KeyDirection {

        LESS_THAN,
        LESS_THAN_OR_EQUAL,
        GREATER_THAN,
        GREATER_THAN_OR_EQUAL
    }

    /**
     * Both header names start with this prefix, giving for instance the prefix followed by
     * SSO-GUID.
     */
    public static final String HTTP_HEADER_BASE = "X-SAGE-SDATA-";

    public static final String HTTP_HEADER_SSO_GUID = HTTP_HEADER_BASE + "SSO-GUID";
    public static final String HTTP_HEADER_APPLICATION_GUID = HTTP_HEADER_BASE + "APPLICATION-GUID";

    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";
    public static final String NO_VALUE = "no";

    public static final String CACHE_HEADER = "Cache-Control";
    /**
     * Value returned by ResourceResponseImpl.getCacheControl for every response.
     */
    public static final String DEFAULT_CACHE_CONTROL = "no-cache";

    public static final String IF_MATCH = "If-Match";
    /**
     * Composes http:ifMatch, using the http prefix that SDataAtom.addNamespaces declares,
     * alongside the plain If-Match header name.
     */
    public static final String SDATA_HTTP_IFMATCH = "http" + ":ifMatch";

}
