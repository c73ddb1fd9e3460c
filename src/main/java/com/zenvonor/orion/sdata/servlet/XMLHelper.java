package com.zenvonor.orion.sdata.servlet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML Helper static functions that aid in creating and parsing xml elements
 */
public final class XMLHelper
{
    /** Copy of document builder factory to be reused. */
    public static final DocumentBuilderFactory DOC_BUILDER_FACTORY = DocumentBuilderFactory
            .newInstance();

    /** Underscore. */
    private static final String UNDERSCORE = "_";

    /** Document logger. */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(XMLHelper.class);

    /** Prevent instantiation */
    private XMLHelper()
    {
        super();
    }

    /**
     * Used for removing extra whitespace from text, such as tabs and new lines
     * 
     * @param text
     *            text to remove whitespace from
     * @return string without white space
     */
    public static String removeTabsandLineFeeds(final String text)
    {
        // Only tab, LF and CR are removed; spaces and other whitespace stay, so "a\tb c\r\n"
        // becomes "ab c".
        String out = text.replace("\t", "");

        out = out.replace("\n", "");

        out = out.replace("\r", "");

        return out;
    }

    /**
     * get value of element.
     * 
     * @param node
     *            node to parse
     * @return string representation
     */
    public static String getTextValue(final Element node)
    {
        final StringBuilder valueBuilder = new StringBuilder();
        final NodeList children = node.getChildNodes();
        final int childCount = children.getLength();
        for (int i = 0; i < childCount; i++)
        {
            final Node child = children.item(i);
            final short childNodeType = child.getNodeType();
            if (childNodeType == Node.TEXT_NODE)
            {
                // Text nodes are right-trimmed only, so leading indentation survives while
                // trailing whitespace is dropped; a node that is all whitespace adds nothing.
                String rightTrimmedText = SDataHelper.trimRight(child.getNodeValue());
                if (rightTrimmedText != null && !rightTrimmedText.isEmpty())
                {
                    // Bare LF line breaks become CRLF, so "a\nb" yields "a\r\nb"; a CR already
                    // before an LF would become CR CR LF.
                    valueBuilder.append(rightTrimmedText.replaceAll("\n", "\r\n"));
                }
            }
            else if (childNodeType == Node.CDATA_SECTION_NODE)
            {
                // CDATA content is kept verbatim, with no trimming or line-ending change, unlike
                // plain text nodes.
                final String cdataText = child.getNodeValue();
                if (cdataText != null && !cdataText.isEmpty())
                {
                    valueBuilder.append(cdataText);
                }
            }
        }
        final String value = valueBuilder.toString();
        // An element with no text, or only whitespace text, returns null rather than an empty
        // string, so callers must check for null.
        return value.isEmpty() ? null : value;
    }

    /**
     * Creates a document object.
     * 
     * @return document
     */
    public static Document createDocument()
    {
        try
        {
            // The shared factory is only asked for builders here; each call gets its own builder
            // and document.
            return DOC_BUILDER_FACTORY.newDocumentBuilder().newDocument();
        }
        catch (final ParserConfigurationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a text element
     * 
     * @param doc
     *            the document to be able to create text element
     * @param name
     *            the name of proposed element
     * @param value
     *            the text value
     * @return Element the well formed element
     */
    public static Element createTextElement(final Document doc,
            final String name, final String value)
    {
        final Element e = doc.createElement(name);
        // A null value yields an empty element with no text child rather than failing.
        if (value != null)
        {
            e.appendChild(doc.createTextNode(value));
        }
        return e;
    }

    /**
     * Create a generic XML response.
     * 
     * @param content
     *            the document element
     * @param response
     *            the response to be set
     */
    static void createGenericXMLResponse(final String content,
            final HttpServletResponse response)
    {
        // The header says UTF-8, so the writer below must encode with the same charset or clients
        // will misread the body.
        response.setContentType("application/xml; charset=UTF-8");
        createStringResponse(content, response, "UTF-8");
    }

    /**
     * Creates the feed response.
     * 
     * @param element
     *            the document element
     * @param response
     *            the response to be set
     */
    static void createFeedResponse(final Element element,
            final HttpServletResponse response)
    {
        response.setContentType("application/atom+xml; type=feed;"
                + " charset=UTF-8");
        createElementResponse(element, response);
    }

    /**
     * Creates the entry response.
     * 
     * @param element
     *            the document element
     * @param response
     *            the response to be set
     */
    static void createEntryResponse(final Element element,
            final HttpServletResponse response)
    {
        response.setContentType("application/atom+xml; type=entry;"
                + " charset=UTF-8");
        createElementResponse(element, response);
    }

    /**
     * Takes an element and sets the response.
     * 
     * @param element
     *            the document element
     * @param response
     *            the response to be set
     */
    public static void createElementResponse(final Element element,
            final HttpServletResponse response)
    {
        String charset = "UTF-8";
        // The character encoding is set before the output stream is taken so the header matches
        // the bytes written.
        response.setCharacterEncoding(charset);
        try
        {
            final OutputStreamWriter writer = new OutputStreamWriter(
                    response.getOutputStream(), charset);
            // A new factory and transformer are made on every call, and the default transformer
            // emits the element as-is with no indentation.
            final Transformer serializer = TransformerFactory.newInstance()
                    .newTransformer();
            serializer.transform(new DOMSource(element),
                    new StreamResult(writer));
            // Closing flushes the writer; if the transform throws, the writer is not closed here
            // and the exception is rethrown unchecked.
            writer.close();
        }
        catch (final IOException e)
        {
            throw new RuntimeException(e);
        }
        catch (final TransformerConfigurationException e)
        {
            throw new RuntimeException(e);
        }
        catch (final TransformerFactoryConfigurationError e)
        {
            throw new RuntimeException(e);
        }
        catch (final TransformerException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes an string and sets the response.
     * 
     * @param content
     *            the content to be written to response
     * @param response
     *            the response to be set
     * @param charset
     *            the character encoding of the response
     */
    private static void createStringResponse(final String content,
            final HttpServletResponse response, final String charset)
    {
        response.setCharacterEncoding(charset);
        try
        {
            final OutputStreamWriter writer = new OutputStreamWriter(
                    response.getOutputStream(), charset);
            try
            {
                // A null content fails here with a NullPointerException before anything is
                // written; the finally still closes the writer.
                writer.write(content, 0, content.length());
            }
            finally
            {
                writer.close();
            }
        }
        catch (final IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the xml document.
     * 
     * @param filename
     *            name of file to load
     * @return the schema document and element
     */
    public static Document loadXMLDocument(final String filename)
    {
        try
        {
            File file = new File(filename);
            final DocumentBuilder documentBuilder = DOC_BUILDER_FACTORY
                    .newDocumentBuilder();
            final Document doc = documentBuilder.parse(file);
            // Normalizing merges adjacent text nodes, so getTextValue and other readers see one
            // text node per run.
            doc.getDocumentElement().normalize();
            return doc;
        }
        catch (final IOException e)
        {
            // Every failure is turned into an unchecked exception; only the IO case keeps the
            // cause's message, and none keep the cause itself.
            throw new RuntimeException("Unable to read the schema file "
                    + filename + "; " + e.getMessage());
        }
        catch (final ParserConfigurationException e)
        {
            throw new RuntimeException("Unable to parse the schema file "
                    + filename);
        }
        catch (final SAXException e)
        {
            throw new RuntimeException("Unable to parse the schema file "
                    + filename);
        }
    }

    /**
     * Determines if there is a child with the name.
     * 
     * @param node
     *            the parent node
     * @param name
     *            name of child
     * @return the child element
     */
    public static Element getChildElement(final Node node, final String name)
    {

        final NodeList children = node.getChildNodes();
        // Only direct children are searched, and the first element whose full node name matches
        // exactly, prefix included, is returned; null if none.
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                final String childName = child.getNodeName();
                if (childName.equals(name))
                {
                    return (Element) child;
                }
            }
        }
        return null;
    }

    /**
     * <b>isUsableElementName</b>
     * 
     * Checks to see if the candidate is OK to be used as an XML element name.
     * For a name to be OK it must conform to xs:Name from the W3C spec:
     * <p>
     * <tt>Name ::= NCName - ( Char* (':' Char*)+ )</tt>.
     * <p>
     * Some of the rules are duplicated here so that decisions can be made based
     * on which rules have failed.
     * 
     * @param candidate
     *            The name to test for XML element name compatibility
     * @return true if the candidate is a usable name
     */
    public static boolean isUsableElementName(final String candidate)
    {
        // Null or empty names are rejected before codePointAt, which would otherwise throw on an
        // empty string.
        return (candidate != null && !candidate.isEmpty()
                && isNameStartChar(candidate.codePointAt(0))
                && restContainsOnlyNameChars(candidate) && !startsWithXML(candidate));
    }

    /**
     * <b>makeUsableElementName</b>
     * <p>
     * Makes sure that the candidate is OK to be used as an XML element name. If
     * the candidate already functions as an XML element name then it is
     * returned unchanged. If not then it is "fixed" so that it can.
     * 
     * @param candidate
     *            The name to be made compatible with XML element names
     * @return The name, possibly with an underscore prefix, compatible with the
     *         XML specification for NCName where the Name is further restricted
     *         to exclude names that begin with <tt>"xml" (any capitalization)</tt>
     *         .
     * @throws IllegalArgumentException
     *             When the candidate cannot be made XML compatible
     */
    public static String makeUsableElementName(final String candidate)
    {
        String result = candidate;
        if (candidate == null)
        {
            return null;
        }
        // An underscore prefix repairs an empty name, a bad first character or a leading "xml" in
        // any case, e.g. "1abc" becomes "_1abc" and "XmlTag" becomes "_XmlTag".
        if (candidate.isEmpty()
                || !isNameStartChar(candidate.codePointAt(0))
                || startsWithXML(candidate))
        {
            result = UNDERSCORE + candidate;
        }
        // Prefixing cannot fix a bad character past the start, so such a name, e.g. "a b", is
        // rejected with an exception.
        if (!restContainsOnlyNameChars(result))
        {
            throw new IllegalArgumentException("The name " + candidate
                    + "cannot be made compatible with XML");
        }
        return result;
    }

    /**
     * Determine whether or not the given name starts with 'xml', in
     * uppercase, lowercase or mixed. <br>
     * This is a helper for {@link #isUsableElementName(String)}, which prevents
     * returning a name beginning with upper/lower/mixed-case 'xml' as a valid
     * Name.
     * 
     * @param name
     *            Name to test for start 'xml'.
     * @return True if it starts with any combination of upper/lower-case 'xml'
     */
    private static boolean startsWithXML(final String name)
    {
        // Names shorter than three characters can never match, so "xm" passes this test.
        return (name.length() >= 3 && (name.substring(0, 3)
                .equalsIgnoreCase("XML")));
    }

    /**
     * Checks the name to see if it contains only name-valid characters.
     * 
     * @param name
     *            The name to check
     * @return true if it contains only XML-valid name characters
     */
    private static boolean restContainsOnlyNameChars(final String name)
    {
        // The first character is checked too; start characters are a subset of name characters, so
        // checking it again is harmless.
        for (int i = 0; i < name.length(); i++)
        {
            final int c = name.codePointAt(i);
            if (!XMLHelper.isNameChar(c))
            {
                return false;
            }
            // A character outside the BMP takes two chars, so the extra step skips its low
            // surrogate instead of testing it alone.
            if (Character.isSupplementaryCodePoint(c))
            {
                i++;
            }
        }
        return true;
    }

    /**
     * Return true if the given character is a valid XML name character.
     * 
     * @param codePoint
     *            char to test
     * @return true if the given character is a valid XML name character
     */
    private static boolean isNameChar(final int codePoint)
    {
        // Beyond start characters, digits, '-', '.', the middle dot and a few combining ranges are
        // allowed, but only after the first position.
        return isNameStartChar(codePoint)
                || (codePoint >= 0x0030 && codePoint <= 0x0039)
                || codePoint == 0x002D
                || codePoint == 0x002E
                || codePoint == 0x00B7
                || (codePoint >= 0x0300 && codePoint <= 0x036F)
                || (codePoint >= 0x203F && codePoint <= 0x2040);
    }

    /**
     * Return true if the given character is a valid first XML name character.
     * 
     * @param codePoint
     *            the char to test
     * @return true if the given character is a valid first XML name character
     */
    private static boolean isNameStartChar(final int codePoint)
    {
        // The ':' is left out, so qualified names with a prefix are never accepted.
        return (codePoint >= 0x0041 && codePoint <= 0x005A)
                || (codePoint >= 0x0061 && codePoint <= 0x007A)
                || codePoint == 0x005F
                || (codePoint >= 0x00C0 && codePoint <= 0x00D6)
                || (codePoint >= 0X00D8 && codePoint <= 0x00F6)
                || (codePoint >= 0x00F8 && codePoint <= 0x02FF)
                || (codePoint >= 0x0370 && codePoint <= 0x037D)
                || (codePoint >= 0x037F && codePoint <= 0x1FFF)
                || (codePoint >= 0x200C && codePoint <= 0x200D)
                || (codePoint >= 0x2070 && codePoint <= 0x218F)
                || (codePoint >= 0x2C00 && codePoint <= 0x2FEF)
                || (codePoint >= 0x3001 && codePoint <= 0xD7FF)
                || (codePoint >= 0xF900 && codePoint <= 0xFDCF)
                || (codePoint >= 0xFDF0 && codePoint <= 0xFFFD)
                || (codePoint >= 0x10000 && codePoint <= 0xEFFFF);
    }

    /**
     * Call this method to convert a DOM {@code Element} object into an XML
     * string.
     * 
     * @param element
     *            the DOM {@code Element} object to be converted to an XML
     *            string.
     * @return the XML string representation of the element.
     */
    public static String convertElementToString(final Element element)
    {

        final StringWriter writer = new StringWriter();
        try
        {
            try
            {
                final DOMSource source = new DOMSource(element);
                final StreamResult result = new StreamResult(writer);
                final TransformerFactory transformerFactory = TransformerFactory
                        .newInstance();
                final Transformer transformer = transformerFactory
                        .newTransformer();
                transformer.transform(source, result);
                final StringBuffer strBuf = writer.getBuffer();
                return strBuf.toString();
            }
            finally
            {
                // Closing a StringWriter has no effect; the result string is built before the
                // finally block runs.
                writer.close();
            }
        }
        catch (final IOException ioe)
        {
            SDataHelper.sdataLog(LOGGER, ioe);
            throw new RuntimeException(ioe);
        }
        catch (final TransformerException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            throw new RuntimeException(e);
        }
    }
}
