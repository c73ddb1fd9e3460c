package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Atom feed.
 */
public class SDataRequestFeed
    extends SDataAtom
{
    private final List<SDataRequestEntry> entries = new ArrayList<SDataRequestEntry>();

    /**
     * Builds a SData request feed object from an XML document node
     * Constructor.
     * @param node , the XML document node
     */
    SDataRequestFeed(Element node)
    {
        // Only a root named exactly "feed" is accepted; any other name throws before any entry is
        // read.
        if (!node.getNodeName().equals("feed"))
        {
            throw new MalformedPayloadException("The node " + node.getNodeName() + " must be a feed");
        }
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node c = children.item(i);
            if (c.getNodeType() == Node.ELEMENT_NODE &&
                c.getNodeName().equals("entry"))
            {
                // Each entry's own "http:ifMatch" child becomes its ETag; an entry without one
                // gets null. Entries keep document order, and a feed with no entries yields an
                // empty list.
                final Element ifMatchEntry = XMLHelper.getChildElement(c, "http:ifMatch");
                entries.add(new SDataRequestEntry((Element)c,
                                                  ifMatchEntry == null ? null : XMLHelper.getTextValue(ifMatchEntry)));
            }
        }
    }

    /**
     * return the entries of this feed.
     * @return entries
     */
    public List<SDataRequestEntry> getEntries()
    {
        // The live internal list is returned, so changes by callers alter this feed's entries.
        return entries;
    }

}
