/*
 * Builds the XML Schema description of one resource kind from a kind name and a field list.
 * getAsElement creates the schema root and declares the ame namespace. appendSchema then adds, in
 * order, the resource kind element, a list type holding zero or more items, and an item type whose
 * xs:all holds one element per field. The parts refer to each other through name suffixes: a kind
 * named Report gets type tns:Report--type and list Report--list. Field element types come from
 * sqlTypeToXSDType.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;

import java.sql.Types;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdhocQueryFileSchemaDefaultImpl implements SDataSchema {
    public static final String SCHEMA_NAMESPACE = "http://schemas.zenvonor.com/sageERP";
    public static final String AME_ABBREVIATION = "xmlns:ame";
    public static final String METADATA_EXTENSIONS = "http://schemas.zenvonor.com/sdata/accpac/ame/2009";
    private String resourceKindName;
    /**
     * Held by reference; its order sets the order of the property elements inside the item type.
     */
    private List<QDFFieldDefinition> ALL_FIELDS;
    
    AdhocQueryFileSchemaDefaultImpl(String resourceKindName, List<QDFFieldDefinition> ALL_FIELDS){
        this.resourceKindName = resourceKindName;
        this.ALL_FIELDS = ALL_FIELDS;
    }

    @Override
    public Element getAsElement(Document document)
    {
        Element schema = SDataHelper.createSchemaElement(document, SCHEMA_NAMESPACE);

        // Expose the ame namespace on the root schema element.
        schema.setAttribute(AME_ABBREVIATION, METADATA_EXTENSIONS);
        appendSchema(schema);
        return schema;
    }

    /*--------------------------------------------------------------------------------------------
      getVersion()
    --------------------------------------------------------------------------------------------*/
    @Override
    public String getVersion() {
        return null;
    }

    private static void setBoolean(final Element element, final String attribute,
                                   final boolean value)
    {
        element.setAttribute(attribute, XMLBoolean.of(value));
    }

    private static void setPaging(final Element element, final boolean value)
    {
        // One flag drives all three paging attributes, so a kind pages forward, back and by index
        // together or not at all.
        setBoolean(element, "sme:canPageNext", value);
        setBoolean(element, "sme:canPagePrevious", value);
        setBoolean(element, "sme:canPageIndex", value);
    }
    // Schema additions

    // 1. The kind name
    // This is a variable construct within the schema.
    private void addResourceKindToSchema(Element schema)
    {
        final Document doc = schema.getOwnerDocument();
        final Element elemKind = doc.createElement("xs:element");
        schema.appendChild(elemKind);
        elemKind.setAttribute("sme:role", "resourceKind");

        // The kind allows GET and POST but reports PUT and DELETE as unavailable.
        setBoolean(elemKind, "sme:canGet", true);
        setBoolean(elemKind, "sme:canPost", true);
        setBoolean(elemKind,"sme:canPut", false);
        setBoolean(elemKind, "sme:canDelete", false);
        setPaging(elemKind, true);
        // Batching
        elemKind.setAttribute("sme:batchingMode", "syncOrAsync");
        

        // Set the pluralName first
        // This is "pluralName" - i.e, "items" instead of "item"
        final String kindName = resourceKindName;
        // The plural is formed by appending "s", so Report becomes Reports.
        final String pluralName = kindName + "s";
        elemKind.setAttribute("sme:pluralName", pluralName);

        // Set the label - "flavor"
        elemKind.setAttribute("sme:label", "**adhoc query file lable**");

        elemKind.setAttribute("name", kindName);

        final String typeName = kindName  + "--type";
        // This refers to the item complexType that addTypeToSchema names with the same --type
        // suffix, so both must build the name the same way.
        elemKind.setAttribute("type", "tns:" + typeName);

    }

    private void addKindNameToSchema(Element schema)
    {
        final String typeName = resourceKindName + "--type";
        // Add the collection name to the schema
        final String listName = resourceKindName + "--list";

        final Document doc = schema.getOwnerDocument();
        final Element elemList = doc.createElement("xs:complexType");
        schema.appendChild(elemList);
        elemList.setAttribute("name",listName);
        final Element elemSeq = doc.createElement("xs:sequence");
        elemList.appendChild(elemSeq);
        final Element elemTypeRef = doc.createElement("xs:element");
        elemSeq.appendChild(elemTypeRef);
        elemTypeRef.setAttribute("name",resourceKindName);
        elemTypeRef.setAttribute("type", "tns:" + typeName);
        // minOccurs 0 with maxOccurs unbounded lets the list hold any number of items, including
        // none.
        elemTypeRef.setAttribute("minOccurs","0");
        elemTypeRef.setAttribute("maxOccurs", "unbounded");
    }

    private Element addTypeToSchema (Element schema)
    {
        // Add an item(entry) description to the schema
        Document docSchema = schema.getOwnerDocument();
        String kindName = resourceKindName;
        String typeName = kindName + "--type";
        Element elemType = docSchema.createElement("xs:complexType");
        elemType.setAttribute("name", typeName);

        // xs:all lets the field elements appear in any order; the element is returned so
        // appendSchema can add the fields inside it.
        schema.appendChild(elemType);

        Element elemProperties = docSchema.createElement("xs:all");
        elemType.appendChild(elemProperties);

        return elemProperties;

    }

    // 2. the type
    static String sqlTypeToXSDType(int sqlType)
    {
        // Maps a java.sql.Types code to an XSD type name. BIGINT and INTEGER become xs:integer and
        // BOOLEAN becomes xs:boolean, while any code not listed, such as VARCHAR, falls to
        // xs:string.
        final String xsdType;
        switch (sqlType)
        {
            case  Types.BIGINT:case Types.INTEGER:
                xsdType = "xs:integer";
                break;
            case Types.DOUBLE:
                xsdType = "xs:double";
                break;
            case Types.BINARY:
                xsdType = "xs:base64Binary";
                break;
            case Types.DATE:
                xsdType = "xs:date";
                break;
            case Types.DECIMAL:
                xsdType = "xs:decimal";
                break;
            case Types.BOOLEAN:
                xsdType = "xs:boolean";
                break;
            default:
                xsdType = "xs:string";
        }
        return xsdType;
    }

    private void setTypeAndRelatedAttributes(Element elemProperty,QDFFieldDefinition fd)
    {
        try
        {
            elemProperty.setAttribute("type", sqlTypeToXSDType(fd.getFieldDataType()));
            elemProperty.setAttribute("sme:isReadOnly", XMLBoolean.of(true));
        }
        catch (DOMException dome)
        {
            // DOM failures while setting attributes are rethrown as MalformedURLException, the
            // same wrapper appendFieldElemProperty uses.
            throw new MalformedURLException(dome);
        }
    }

    private void appendFieldElemProperty(Element elemSchema, Element elemAll, QDFFieldDefinition fd)
    {
        Document docSchema = elemAll.getOwnerDocument();
        Element elemProperty = docSchema.createElement("xs:element");
        try
        {

            // The name and the label are both the field name, and every property is marked
            // read-only.
            elemProperty.setAttribute("name", fd.getName());

            elemProperty.setAttribute("sme:label", fd.getName());
            elemProperty.setAttribute("sme:isReadOnly", XMLBoolean.of(true));
        } catch (DOMException dome)
        {
            throw new MalformedURLException(dome);
        }

        (this).setTypeAndRelatedAttributes(elemProperty, fd);
        // The element is appended only after all attributes are set, so a DOMException leaves no
        // partial element in the item type.
        elemAll.appendChild(elemProperty);

    }

    void appendSchema( Element schema)
    {
        addResourceKindToSchema(schema);
        addKindNameToSchema(schema);
        Element elemAll = addTypeToSchema(schema);

        // Fields are added in list order; an empty list leaves an empty xs:all.
        for (int i = 0; i < ALL_FIELDS.size(); i++)
             appendFieldElemProperty(schema, elemAll, ALL_FIELDS.get(i));

    }
}
