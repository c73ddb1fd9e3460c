/*
 * Writes one resource kind declaration into an XML schema document: an xs:element whose attributes
 * come from the view's security rights, whether the view has keys, the view's description and the
 * resource's kind and plural names. The element is appended to the schema passed in and names its
 * type after the kind.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class KindElement
{
    private final View view;
    private final Resource resource;

    KindElement(View view, Resource resource)
    {
        this.view = view; this.resource = resource;
    }

    /**
     * write own element on resource schema
     */
    void addToSchema(Element schema, View.Security sec)
    {
        Document doc = schema.getOwnerDocument();

        Element elemKind = doc.createElement("xs:element");
        schema.appendChild(elemKind);

        elemKind.setAttribute("sme:role", "resourceKind");

        // Inquire permission is read once because it drives both canGet and the three paging flags
        // set below.
        final boolean canGet = sec.getInquire();
        setBoolean(elemKind, "sme:canGet", canGet);
        setBoolean(elemKind, "sme:canPost", sec.getAdd());
        setBoolean(elemKind, "sme:canPut", sec.getModify());
        setBoolean(elemKind, "sme:canDelete", sec.getDelete());
        // Paging is advertised only when the view has at least one key and inquire is allowed; a
        // keyless view gets false for all three paging flags even with inquire rights.
        setPaging(elemKind, view.getKeys().getCount() > 0? canGet : false);

        setBoolean(elemKind, "sme:supportsETag", true);
        elemKind.setAttribute("sme:batchingMode", "syncOrAsync");

        String kindName = resource.getKind();
        String pluralName = resource.getPluralName();
        elemKind.setAttribute("sme:pluralName", pluralName);
        elemKind.setAttribute("sme:label", view.getDescription());
        elemKind.setAttribute("name", kindName);
        // For kind "customer" this gives name "customer" and type "tns:customer--type", the same
        // type name KindListElement uses for its list items.
        String typeName = kindName + "--type";
        elemKind.setAttribute("type", "tns:"+typeName);
    }

    private static void setPaging(Element e, boolean value)
    {
        setBoolean(e, "sme:canPageNext", value);
        setBoolean(e, "sme:canPagePrevious", value);
        setBoolean(e, "sme:canPageIndex", value);
    }

    private static void setBoolean(Element e, String attr, boolean v)
    {
        e.setAttribute(attr, XMLBoolean.of(v));
    }
}
