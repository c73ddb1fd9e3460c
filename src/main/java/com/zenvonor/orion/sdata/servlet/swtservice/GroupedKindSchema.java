/*
 * Wraps another SDataSchema and adds a sub resource kind to the element it returns. getAsElement
 * builds the parent schema first, then appends the sub kind's declaration and its item type, so
 * these additions always follow the parent's own content. Every sub-kind field is a writable
 * xs:string.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates a SDataSchema that adds another subtype to an existing schema.
 */
public final class GroupedKindSchema implements SDataSchema {

  private final SDataSchema superSchema;
  private final String subName;
  private final String[] fields;

  /**
   * Sole Constructor
   * @param superSchema the parent schema
   * @param subName the name of the subtype
   * @param fields list of field names for your schema
   */
  public GroupedKindSchema(final SDataSchema superSchema, final String subName, final String... fields) {
    this.superSchema = superSchema;
    this.subName = subName;
    this.fields = fields;
  }


  @Override
  public Element getAsElement(final Document document) {
    // The parent must produce the root element before anything can be appended to it.
    final Element schema = superSchema.getAsElement(document);
    // add sub type.
    addSubType(schema);
    // add sub type structure
    addSubTypeStructure(schema);
    return schema;
  }


  private void addSubTypeStructure(final Element schema) {
    // The element returned by JDBCHelper.addTypeToSchema receives one child per field name, in the
    // order given; no names give a type with no fields.
    Element elemAll = JDBCHelper.addTypeToSchema(schema, subName);
    for(String fieldName: fields) {
      elemAll.appendChild(GroupedKindSchema.getFieldElement(schema, fieldName));
    }
  }

  private static Element getFieldElement(final Element schema, final String name ) {
    // A text field
    final Document doc = schema.getOwnerDocument();
    final Element elemField = doc.createElement("xs:element");
         // XML attributes
    elemField.setAttribute("name", name);
    // isReadOnly is false here, unlike the fields of the ad hoc schema, even though the sub kind
    // itself allows only GET.
    elemField.setAttribute("sme:isReadOnly",XMLBoolean.of(false));
    elemField.setAttribute("type", "xs:string");
    return elemField;
  }

  private void addSubType(final Element schema) {
    final Document doc = schema.getOwnerDocument();
    final Element elemKind = doc.createElement("xs:element");
    schema.appendChild(elemKind);
    elemKind.setAttribute("sme:role", "resourceKind");
    // Only GET is allowed and no paging or batching attributes are set. The type name uses the
    // same --type suffix, so Lines gives tns:Lines--type.
    elemKind.setAttribute("sme:canGet", XMLBoolean.of(true));
    elemKind.setAttribute("sme:canPost", XMLBoolean.of(false));
    elemKind.setAttribute("sme:canPut", XMLBoolean.of(false));
    elemKind.setAttribute("sme:canDelete", XMLBoolean.of(false));

    elemKind.setAttribute("name", subName);

    final String typeName = subName  + "--type";
    elemKind.setAttribute("type", "tns:" + typeName);
  }


  @Override
  public String getVersion() {
    return null;
  }
}
