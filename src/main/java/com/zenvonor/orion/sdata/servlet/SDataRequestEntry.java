package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an entry in an SData request for SData's Atom mode. The ETag for the entry is optional.
 */
public class SDataRequestEntry
    extends SDataAtom
{
    private final String eTag;

    private final SDataResourceElement payload;

    /**
     * Return the eTag of this entry, or null if no eTag is provided.
     * @return the eTag
     */
    public String getETag()
    {
        return eTag;
    }

    /**
     * Return the resource kind payload of this entry.
     * @return the payload
     */
    public SDataResourceElement getPayload()
    {
        return payload;
    }

    /** Create a request entry from an XML node
     *
     * @param node the node
     * @param ifMatch the if match value, or null
     */
    protected SDataRequestEntry(Element node, String ifMatch)
    {
        // The ETag comes from the caller, not from the entry XML, and stays null when no If-Match
        // value is given.
        eTag = ifMatch;
        SDataResourceElement payload = null;
        // The element must be named exactly "entry"; a namespace prefix such as "atom:entry" is
        // rejected.
        if (!node.getNodeName().equals("entry"))
        {
            throw new MalformedPayloadException("The node " + node.getNodeName() + " must be an entry");
        }
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node c = children.item(i);
            // Only element children are inspected; text, whitespace and comments between elements
            // are skipped, and elements other than "sdata:payload" are ignored.
            if (c.getNodeType() == Node.ELEMENT_NODE)
            {
                String name = c.getNodeName();
                if (name.equals("sdata:payload"))
                {
                    // A second payload element fails the whole entry instead of replacing the
                    // first.
                    if (payload != null)
                    {
                        throw new MalformedPayloadException("The entry may only have one payload");
                    }
                    final Element resourceNode = getOnlyElement((Element)c);
                    payload = new SDataResourceElement(resourceNode);
                }
            }
        }
        if (payload == null)
        {
            throw new MalformedPayloadException("The entry must contain a payload");
        }
        this.payload = payload;
    }

    /**
     * Returns the single element child of a payload; zero or more than one element child throws,
     * while text nodes around it are allowed.
     */
    private static Element getOnlyElement(Element node)
    {
        NodeList children = node.getChildNodes();
        Element e = null;
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node c = children.item(i);
            if (c.getNodeType() == Node.ELEMENT_NODE)
            {
                if (e == null)
                {
                    e = (Element)c;
                }
                else
                {
                    throw new MalformedPayloadException("The payload can only contain one resource");
                }
            }
        }
        if (e == null)
        {
            throw new MalformedPayloadException("The payload must contain a resource");
        }
        return e;
    }
}
