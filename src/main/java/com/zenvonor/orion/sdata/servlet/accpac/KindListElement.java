/*
 * Appends to a schema a complex type named after the kind plus "--list" that holds a sequence of
 * zero or more elements named after the kind.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class KindListElement
{
    private final String kindName;

    KindListElement(String kindName)
    {
        this.kindName = kindName;
    }

    void addToSchema(Element schema)
    {
        // For kind "order" the list type is "order--list" and each item is an element "order" of
        // type "tns:order--type", the type KindElement points at.
        String typeName = kindName + "--type";
        String listName = kindName + "--list";

        Document doc = schema.getOwnerDocument();

        Element elemList = doc.createElement("xs:complexType");
        schema.appendChild(elemList);
        elemList.setAttribute("name", listName);

        Element elemSeq = doc.createElement("xs:sequence");
        elemList.appendChild(elemSeq);
        Element elemTypeRef = doc.createElement("xs:element");
        elemSeq.appendChild(elemTypeRef);
        elemTypeRef.setAttribute("name", kindName);
        elemTypeRef.setAttribute("type", "tns:"+typeName);
        // minOccurs 0 lets an empty list validate, and maxOccurs unbounded puts no upper limit on
        // the number of items.
        elemTypeRef.setAttribute("minOccurs", "0");
        elemTypeRef.setAttribute("maxOccurs", "unbounded");
    }
}
