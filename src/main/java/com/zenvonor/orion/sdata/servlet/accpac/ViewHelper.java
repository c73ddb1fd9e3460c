package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.accpac.sm.ViewFieldPresentationList;
import com.zenvonor.accpac.sm.ViewKeys;
import com.zenvonor.orion.sdata.date.DateFormat;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Somewhat like AccpacHelper but focuses on {@link View Accpac view} related helper methods.
 */
public class ViewHelper {

    private static final Logger logger = LoggerFactory.getLogger(ViewHelper.class);

    /**
     * The segment splitter.
     */
    static final String KEY_SEGMENT_SPLITTER = ";";

    /**
     * The view pattern.
     */
    public static final String VIEW_PATTERN = "[a-zA-Z]{2}[0-9]{4}";

    /**
     * Splits a SData key into its component segments.
     *
     * @param key The composite key
     * @return The component segments.
     */
    static String[] keySegments(String key) {
        // String.split takes a regular expression, and ";" has no special meaning there, so it
        // splits literally. Trailing empty segments are dropped, so "A;B;;" yields two segments,
        // and an empty key yields one empty segment.
        return key.split(KEY_SEGMENT_SPLITTER);
    }

    /**
     * Obtains the {@link ViewField#getValue() value} of a {@link ViewField field} formatted as a string.
     *
     * @param field The field.
     * @return A textual representation of the fields value.
     */
    public static String valueAsString(ViewField field) {
        // The casts below assume the value's runtime class matches the declared field type. A
        // mismatch throws ClassCastException, and a null value on the default branch throws
        // NullPointerException.
        Object o = field.getValue();
        switch(field.getType()) {
            case Byte:
                byte[] byteArray = (byte[]) o;
                return SDataHelper.getSDataBytes(byteArray);
            case Date:
                Date date = (Date) o;
                return SDataHelper.getSDataDate(date);
            case Time:
                Date time = (Date) o;
                return SDataHelper.getSDataTime(time);
            case Decimal:
                // toPlainString avoids scientific notation, so 1E+3 is written as "1000" rather
                // than "1E+3".
                return ((BigDecimal) o).toPlainString();
            default:
                return field.getValue().toString();
        }
    }

    /**
     * Adds a new list complex type definition to a schema.
     *
     * @param schema The schema
     * @param kind The kind whose list type is being defined
     * @return The <code>xs:all</code> element to which the properties for this element should be added
     */
    @SuppressWarnings("UnusedDeclaration")
    static Element addTypeToSchema(Element schema, String kind) {
        Document docSchema = schema.getOwnerDocument();

        // The "--type" suffix must stay in step with any other code that refers to the list type
        // by name.
        String typeName = kind + "--type";
        Element elemType = docSchema.createElement("xs:complexType");
        elemType.setAttribute("name", typeName);
        schema.appendChild(elemType);

        Element elemProperties = docSchema.createElement("xs:all");
        elemType.appendChild(elemProperties);

        /* This section creates the list of properties
           to be returned by a list request. This list
           allows for SData vendor specific attributes
           to be returned, such as sme:rel to indicate
           associations and sme:maxOccurs to indicate
           one/many cardinality. */
        elemType.appendChild(docSchema.createElement("xs:anyAttribute"));

        /* Returns the all element to which
           properties can be added. */
        return elemProperties;
    }

    /**
     * Appends resource metadata for a Accpac view to an existing metadata document. If the resource has any
     * child resources, their metadata is appended as well.
     *
     * @param schema The existing metadata document.
     * @param viewSet The viewSet from which the view's metadata should be sourced.
     * @param resource The resource in the resource tree whose metadata is being requested.
     */
    static void appendSchema(Element schema, SDataViewSet viewSet, Resource resource) {
        Document docSchema = schema.getOwnerDocument();

        SDataView view = viewSet.getView(resource);
        String kindName = resource.getKind();

        /* Add kind element to the schema */
        KindElement kindElem = new KindElement(view, resource);
        kindElem.addToSchema(schema, view.getSecuritySettings());

        /* Add kind--list element to the schema */
        KindListElement kindListElem = new KindListElement(kindName);
        kindListElem.addToSchema(schema);

        /* Add types associated with the kind to the schema */
        Element elemAll = addTypeToSchema(schema, kindName);

        // name is reused by both loops below, and each loop reassigns it before use.
        String name;
        /* Add included fields to the schema */
        for (ResourceViewField includedField : resource.getViewFieldsList(view)) {
            /* Determine the output name. If a name hasn't been specified then the output name is the same as the view field name.
               Include tag contains is a viewfieldid
             */
            if (includedField.getName() != null && !includedField.getName().isEmpty()) {
                name = includedField.getName();
            } else {
                name = includedField.getViewFieldID();
            }
            String viewFieldID = includedField.getViewFieldID();
            // This assumes every included view field ID exists on the view. An unknown ID returns
            // null, and field.isEnabled() then throws.
            ViewField field = view.getFields().get(viewFieldID);
            // Disabled fields are left out of the schema entirely, not marked read-only.
            if (field.isEnabled()) {
                appendViewFieldElemProperty(schema, elemAll, field, name, kindName, includedField);
            }
        }

        /* Add optional fields from metadata */
        for(OptionalResourceField field : view.getOptionalFieldsList()) {
            // Optional fields are added whether or not the resource lists them.
            field.appendToSchema(schema, elemAll, kindName);
        }

        /* Add virtual fields to the schema */
        for (ResourceVirtualField field : resource.getVirtualFieldsList()) {
            name = field.getName();
            String description = field.getDescription();
            appendViewFieldElemStringProperty(docSchema, elemAll, name, description, field);
        }

        /* Add child resources to the schema */
        if (resource.hasChildren()) {
            for (Resource childResource : resource.getChildResources()) {

                Element childElement = docSchema.createElement("xs:element");
                childElement.setAttribute("minOccurs", "0");
                childElement.setAttribute("maxOccurs", "1");

                /* Set element name to the plural name but sometimes the plural name
                   will be the same as the single name without an appended 's' so
                   need to fix that.
                 */
                String pluralName = childResource.getPluralName();
                // If the plural name equals the singular name, an "s" is appended so the
                // collection element differs from the child's own element. For example,
                // "Item"/"Item" becomes "Items".
                if (pluralName.equals(childResource.getName())) {
                    pluralName = pluralName + "s";
                }
                childElement.setAttribute("name", pluralName);
                childElement.setAttribute("sme:relationship", "child");
                childElement.setAttribute("sme:isCollection", "true");
                childElement.setAttribute("sme:label", childResource.getDescription());

                // This refers to the "--list" type that the recursive call below creates through
                // KindListElement for the child kind.
                String childTypeName = "tns:" + childResource.getKind() + "--list";
                childElement.setAttribute("type", childTypeName);
                childElement.setAttribute("sme:canGet", "true");
                childElement.setAttribute("sme:canPost", "true");
                elemAll.appendChild(childElement);

                // The recursion walks the whole child tree depth first, so each child's types
                // follow its parent's in the schema.
                appendSchema(schema, viewSet, childResource);
            }
        }
    }

    /**
     * Appends a view field property to an existing document.
     *
     * @param docSchema The existing document.
     * @param elemAll Place to add the element.
     * @param name The name of the field.
     * @param description The description of the field.
     * @param resourceField component element
     */
    private static void
        appendViewFieldElemStringProperty(Document docSchema,
                                          Element elemAll,
                                          String name,
                                          String description,
                                          ResourceVirtualField resourceField) {

        // The element is created from docSchema and appended under elemAll, so both must belong to
        // the same document.
        assert docSchema == elemAll.getOwnerDocument();
        Element elemProperty = docSchema.createElement("xs:element");

        elemProperty.setAttribute("name", name);
        elemProperty.setAttribute("sme:label", description);

        /* If autopostback is set, an attribute called instantViewUpdate needs
           to be set with a value of true.
        */
        if (resourceField != null && resourceField.getAutoPostback()) {
            elemProperty.setAttribute("ame:instantViewUpdate", XMLBoolean.of(true));
        }

        elemProperty.setAttribute("type", "xs:string");
        elemAll.appendChild(elemProperty);
    }

    /**
     * Appends a view fields metadata to an existing document.
     *
     * @param elemSchema The existing document.
     * @param elemAll Place to add the element.
     * @param field The view field whose metadata is being appended.
     * @param name The name of the field.
     * @param kindName The name of the kind.
     * @param resourceField component element
     */
    static void appendViewFieldElemProperty(Element elemSchema,
            Element elemAll,
            ViewField field,
            String name,
            String kindName,
            ResourceViewField resourceField) {

        Document docSchema = elemAll.getOwnerDocument();
        Element elemProperty = docSchema.createElement("xs:element");

        elemProperty.setAttribute("name", name);
        elemProperty.setAttribute("sme:label", field.getDescription());
        elemProperty.setAttribute("sme:isMandatory", XMLBoolean.of(field.isRequired()));
        elemProperty.setAttribute("sme:isReadOnly", XMLBoolean.of(!field.isEditable()));

        // A field is sortable only when it is the first segment of one of the view's keys.
        if (ViewHelper.isSortable(field)) {
            elemProperty.setAttribute("sme:canSort", XMLBoolean.of(true));
        }

        // Every field is advertised as filterable regardless of its type.
        elemProperty.setAttribute("sme:canFilter", XMLBoolean.of(true));
        if (resourceField != null && resourceField.getAutopost()) {
            elemProperty.setAttribute("ame:instantViewUpdate", XMLBoolean.of(true));
        }

        Element elemRestriction = null;
        switch(field.getPresentationType()) {
            case List:
                /* Check if this field is a list of values and handle
                   appropriately. Need to add enum attributes for
                   each one of the values.
                 */
                if (field.getType() != ViewField.ViewFieldType.Bool) {
                    ViewFieldPresentationList presentationList = field.getPresentationList();
                    int listCount = presentationList.getCount();
                    if (listCount > 0) {
                        // The restriction is only created when the list has values, so an empty
                        // list leaves the field with the ordinary type handling below.
                        elemRestriction = addRestriction(elemSchema, field, name, kindName, elemProperty);
                        for(int i = 0; i < listCount; i++) {
                            Element elemPresents = docSchema.createElement("xs:enumeration");
                            elemRestriction.appendChild(elemPresents);
                            elemPresents.setAttribute("value", presentationList.getPredefinedValue(i).toString());
                            elemPresents.setAttribute("sme:label", presentationList.getPredefinedString(i));
                        }

                        // For Date lists, execution continues to the date handling, which adds the
                        // date pattern to the same restriction instead of creating a second one.
                        if (field.getType() == ViewField.ViewFieldType.Date) {
                            break;
                        }

                        elemAll.appendChild(elemProperty);
                        return;
                    }

                }

                break;
            case Mask:
                /* Check if field has presentation type of
                   mask. If so then need to format mask into
                   a proper regular expression.
                 */
                elemRestriction = addRestriction(elemSchema, field, name, kindName, elemProperty);

                /* Convert the view mask to an acceptable pattern mask for the XSD restriction */
                String patternFormat = AccpacHelper.convertMask(logger, field.getPresentationMask());

                addPatternRestriction(docSchema, elemRestriction, patternFormat);

                elemAll.appendChild(elemProperty);
                return;
        }

        /* Set type information */
        if (field.getType() == ViewField.ViewFieldType.Date) {
            // A Date list field already has its restriction, so it is reused. Creating it again
            // would define the same simpleType name twice.
            if (elemRestriction == null) {
                elemRestriction = addRestriction(elemSchema, field, name, kindName, elemProperty);
            }
            addPatternRestriction(docSchema, elemRestriction, DateFormat.getDateFormatPattern());
            elemProperty.setAttribute("nillable", "true");
        } else {
            setTypeAndRelatedAttributes(elemProperty, field);
        }
        elemAll.appendChild(elemProperty);
    }
    
    private static void addPatternRestriction(Document docSchema, Element restriction, String pattern) {
        Element elemPattern = docSchema.createElement("xs:pattern");
        restriction.appendChild(elemPattern);
        elemPattern.setAttribute("value", pattern);
    }

    private static boolean isSortable(ViewField field) {
        ViewKeys keys = field.getView().getKeys();
        for(int i = 0, l = keys.getCount(); i < l; i++) {
            // Only segment 0 of each key is compared, so a field that appears only in later key
            // segments is not counted as sortable.
            if (keys.get(i).getField(0).equals(field)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Appends a a field as a delete block - this involves indicating that the field should be
     * deleted instead of maintained.
     *
     * @param elemSchema the original schema
     * @param elemAll the element all specification
     * @param field the field to delete
     * @param name the resource name of the field
     */
    @SuppressWarnings("UnusedDeclaration")
    static void appendViewFieldDelete(Element elemSchema, Element elemAll, ViewField field, String name) {
        Document docSchema = elemAll.getOwnerDocument();
        Element elemProperty = docSchema.createElement("xs:element");

        elemProperty.setAttribute("name", name);
        elemProperty.setAttribute("ame:disabled", "true");
        elemAll.appendChild(elemProperty);
    }

    /**
     * Appends a restriction element to a document.
     *
     * @param schema the schema document.
     * @param field  the view field.
     * @param fieldName the name of the field for metadata purposes.
     * @param kindName the name of the kind
     * @param elemProperty the property element whose type is set to the restriction type
     * @return the generated restriction element
     */
    private static Element addRestriction(Element schema,
                                          ViewField field,
                                          String fieldName,
                                          String kindName,
                                          Element elemProperty) {

        // The restriction type name combines kind and field, e.g. kind "order" and field "status"
        // give "order--status--type". It is therefore unique for each field within a kind.
        String typeName = kindName + "--" + fieldName + "--type";
        elemProperty.setAttribute("type", "tns:" + typeName);

        String xsdType = viewTypeToXSDType(field.getType());
        return addRestriction(schema, typeName, xsdType);
    }

    /**
     * Does the tedious work of adding a restriction element.
     *
     * @param schema the schema element to which the restriction is to be appended.
     * @param typeName the type name.
     * @param xsdType the xsd type.
     * @return the restriction.
     */
    static final Element addRestriction(Element schema, String typeName, String xsdType) {
        /* Outputs a restriction instead
           of just a simple type.
         */
        Document docSchema = schema.getOwnerDocument();

        Element elemType = docSchema.createElement("xs:simpleType");
        schema.appendChild(elemType);
        elemType.setAttribute("name", typeName);

        Element elemRestriction = docSchema.createElement("xs:restriction");
        elemType.appendChild(elemRestriction);
        elemRestriction.setAttribute("base", xsdType);

        return elemRestriction;
    }

    @SuppressWarnings({"incomplete-switch", "default"})
    private static void setTypeAndRelatedAttributes(Element elemProperty, ViewField field) {
        ViewField.ViewFieldType type = field.getType();
        elemProperty.setAttribute("type", viewTypeToXSDType(type));

        switch(type) {
            case Date:
                {
                    // Date fields normally take the restriction branch in
                    // appendViewFieldElemProperty, so this case matters only for callers that
                    // reach it some other way.
                    elemProperty.setAttribute("nillable", "true");
                    break;
                }
            case Decimal:
                {
                    elemProperty.setAttribute("sme:fractionDigits", Integer.toString(field.getDecimalPlaces()));
                    elemProperty.setAttribute("sme:totalDigits", Integer.toString(field.getMaxDigits()));
                    break;
                }
            case Char:
                {
                    elemProperty.setAttribute("sme:averageLength", Integer.toString(field.getLengthEstimate()));
                    elemProperty.setAttribute("sme:maxLength", Integer.toString(field.getMaxLength()));
                    elemProperty.setAttribute("nillable", "true");
                    break;
                }
        }
    }

    /**
     * Determines the xml schema type for a view field.
     *
     * @param viewFieldType the view field type
     * @return the xml schema type that corresponds to the view field type
     */
    @SuppressWarnings("SameReturnValue")
    static String viewTypeToXSDType(ViewField.ViewFieldType viewFieldType) {
        switch(viewFieldType) {
            case Byte:
                return "xs:base64Binary";
            case Date:
                return "xs:date";
            case Decimal:
                return "xs:decimal";
            case Int:
                // Int maps to xs:short and Long maps to xs:integer. This must stay consistent with
                // viewTypeToServiceFieldType below.
                return "xs:short";
            case Long:
                return "xs:integer";
            case Real:
                return "xs:double";
            case Bool:
                return "xs:boolean";
            case Char:
            case Time:
            default:
                return "xs:string";
        }
    }

    /**
     * Determines the {@link com.zenvonor.orion.sdata.servlet.ServiceField.ServiceFieldType service field type} that
     * corresponds correctly to an {@link ViewField Accpac view field type}; the returned type is suitable for use
     * in a {@link ServiceField service field}.
     *
     * @param viewFieldType the view field type to map to a service field type.
     * @return the mapped value.
     */
    @SuppressWarnings("SameReturnValue")
    static ServiceField.ServiceFieldType viewTypeToServiceFieldType(ViewField.ViewFieldType viewFieldType) {
        // This mapping parallels viewTypeToXSDType. Change both together so service fields and
        // schema types agree.
        switch(viewFieldType) {
            case Byte:
                return ServiceField.ServiceFieldType.BASE64_BINARY;
            case Date:
                return ServiceField.ServiceFieldType.DATE;
            case Decimal:
                return ServiceField.ServiceFieldType.DECIMAL;
            case Int:
                return ServiceField.ServiceFieldType.SHORT;
            case Long:
                return ServiceField.ServiceFieldType.INTEGER;
            case Real:
                return ServiceField.ServiceFieldType.DOUBLE;
            case Bool:
                return ServiceField.ServiceFieldType.BOOLEAN;
            case Char:
            case Time:
            default:
                return ServiceField.ServiceFieldType.STRING;
        }
    }

    /**
     * Method composes all of the views in List.
     *
     * @param viewList a list of views.
     */
    public static void composeViews(Collection<SDataView> viewList) {
        /* Don't do anything if only one view in the List */
        if (viewList.size() > 1) {
            List<View> composeList = null;
            for (SDataView view : viewList) {
                try {
                    List<String> viewIDs = view.getComposites();
                    if (!viewIDs.isEmpty()) {
                        // The list is rebuilt for each view. The catch block reads it to report
                        // the attempted targets, and it is still null if the failure happens
                        // before any view with composites is reached.
                        composeList = new ArrayList<View>();

                        /* For each viewID in the composite list get the AccpacView */
                        for (String id : viewIDs) {
                            // getViewID returns null for an ID that is not in viewList, and that
                            // null is passed to compose.
                            View v = getViewID(id, viewList);
                            composeList.add(v);
                        }

                        View[] compList = composeList.toArray(new View[composeList.size()]);
                        view.compose(compList);
                    }

                } catch (Exception e) {
                    StringBuilder err = new StringBuilder();
                    err.append("Unable to compose views. Attempting to compose ");
                    err.append(view.getViewID());
                    err.append(" to views:");
                    for (View view2 : composeList) {
                        err.append(" ");
                        err.append(view2.getViewID());
                    }

                    throw new RuntimeException(err.toString(), e);
                }
            }
        }
    }

    /**
     * Method loops through the views list and gets the view matching the viewID.
     *
     * @param viewID viewID number.
     * @param views list of AccpacViews.
     * @return AccpacView matching the viewID.
     */
    private static SDataView getViewID(String viewID, Collection<SDataView> views) {
        for (SDataView view : views) {
            // The match ignores case, so "ar0024" matches "AR0024".
            if (view.getViewID().equalsIgnoreCase(viewID)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Retrieves the views in a resource path.
     *
     * @param first      The path's first resource.
     * @param path       The path.
     * @param views      The view set the views are taken from.
     * @return The list of views.
     */
    public static List<SDataView> getViews(Resource first, List<ResourceElement> path, SDataViewSet views) {
        assert first != null;

        List<SDataView> result = new ArrayList<SDataView>();

        Resource resource = first;
        boolean doneFirst = false;
        for (ResourceElement resourceElement : path) {
            String name = resourceElement.getName();
            // A segment starting with '$' marks the end of the resource path, so it and all later
            // segments are ignored. An empty name would throw here.
            if (name.charAt(0) == '$') {
                break;
            }

            // The first path element is represented by first itself, so only later elements
            // descend through the child resources.
            if (doneFirst) {
                resource = resource.getChildResource(name);
            } else {
                doneFirst = true;
            }

            result.add(views.getView(resource));
        }
        return result;
    }

    /**
     * Obtains the keys to send to SData from a path's S* component.
     *
     * @param viewList  The ordered list of views.
     * @param isCurrent {@code true} if matched against S*, {@code false} is SQLIT.
     * @return The list of keys to send.
     */
    public static ResponseEntry.KeyStack getSDataViewKeys(List<SDataView> viewList, boolean isCurrent) {
        ResponseEntry.KeyStack result = new ResponseEntry.KeyStack();

        for (SDataView view : viewList) {
            String name = view.getName();
            // In current mode only view names are pushed and no key values are sent. Otherwise
            // each view's encoded key goes with its name.
            if (isCurrent) {
                result.addCurrentKey(name);
            } else {
                result.add(name, view.getEncodedKey());
            }
        }

        return result;

    }
}
