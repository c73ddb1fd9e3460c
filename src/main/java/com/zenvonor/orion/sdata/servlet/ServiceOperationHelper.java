package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper class used to build up schema representation of the service operation.
 */
public final class ServiceOperationHelper {

    public static final String SERVICE_OPERATION_TAG = "serviceOperation";

    /**
     * Appended to the short operation name, so "blindPayment" gives the type
     * "blindPaymentRequest--type".
     */
    private static final String REQUEST_TYPE_TAG = "Request--type";
    private static final String RESPONSE_TYPE_TAG = "Response--type";

    private ServiceOperationHelper() {}

    /**
     * Generate the schema as it relates to this service operation.
     *
     * @param elemSchema         - The schema element associated with the service operation.
     * @param operationFullName  - The name of the operation as found in the URI. E.g. "SORIC.blindPayment"
     * @param operationName      - The name of the operation. This name is the name without a product library name. E.g. "blindPayment"
     * @param requestFields      - List of fields that are relevant to client provided input for this service operation as found in the request element.
     * @param responseFields     - List of fields that are relevant to the output of this service operation as found in the response element.
     * @param path               - Indicates a deeper path for navigating automatically to the requested input/output elements. The path is relative to the root resource element.
     *                             If each of the input fields are found as elements directly under the resource
     *                             root, then it is possible to specify the path as a '.' to indicate that the current
     *                             resource root elements should be navigated to in order to find the actual input
     *                             fields. If each of the input fields are found under an element found at the resource
     *                             root, then it is possible to specify the path as '. elemName' to indicate that the
     *                             current resource root operationFullName should be navigated to in order to find
     *                             the element called elemName in order to retrieve a list of the actual input fields.
     */
    public static void generateServiceOperationSchema(Element elemSchema, String operationFullName, String operationName, List<ServiceField> requestFields, List<ServiceField> responseFields, String path) {

        Document docSchema = elemSchema.getOwnerDocument();
        // The operation element is appended before its types, so the schema lists the element
        // first and the type definitions after it.
        final Element elemServiceOperation = docSchema.createElement("xs:element");
        elemServiceOperation.setAttribute("name", operationFullName);
        elemServiceOperation.setAttribute("type", "tns:" + operationFullName + "--type");
        elemServiceOperation.setAttribute("sme:role", SERVICE_OPERATION_TAG);
        elemServiceOperation.setAttribute("sme:path", path);
        elemServiceOperation.setAttribute("sme:invocationMode", "syncOrAsync");
        elemSchema.appendChild(elemServiceOperation);

        // A null or empty field list leaves out both the request property and its complex type, so
        // the two always stay in step.
        final boolean hasRequestType = (requestFields != null && !requestFields.isEmpty());
        final boolean hasResponseType = (responseFields != null && !responseFields.isEmpty());
        appendOperationTypeSchema(docSchema, elemSchema, operationFullName, operationName, hasRequestType, hasResponseType);
        if (hasRequestType) {
            appendReqRspTypeSchema(docSchema, elemSchema, REQUEST_TYPE_TAG, operationName, requestFields);
        }
        if (hasResponseType) {
            appendReqRspTypeSchema(docSchema, elemSchema, RESPONSE_TYPE_TAG, operationName, responseFields);
        }
    }

    private static void appendOperationTypeSchema(Document docSchema, Element elemSchema, String operationFullName, String operationName, boolean hasRequestType, boolean hasResponseType) {

        Element elemComplexType = docSchema.createElement("xs:complexType");
        elemSchema.appendChild(elemComplexType);
        // Named from the full name, for example "SORIC.blindPayment--type", which matches the type
        // attribute set above.
        elemComplexType.setAttribute("name", operationFullName + "--type");

        Element elemAll = docSchema.createElement("xs:all");
        elemComplexType.appendChild(elemAll);

        if (hasRequestType) {
            Element elemProperty = docSchema.createElement("xs:element");
            elemProperty.setAttribute("name", "request");
            // Uses the short name, in the same way appendReqRspTypeSchema builds the name of the
            // type it defines.
            elemProperty.setAttribute("type", "tns:" + operationName + "Request--type");
            elemProperty.setAttribute("minOccurs", "0");
            elemProperty.setAttribute("sme:envelope", "entry");
            elemAll.appendChild(elemProperty);
        }

        if (hasResponseType) {
            Element elemProperty = docSchema.createElement("xs:element");
            elemProperty.setAttribute("name", "response");
            elemProperty.setAttribute("type", "tns:" + operationName + "Response--type");
            elemProperty.setAttribute("minOccurs", "0");
            elemProperty.setAttribute("sme:envelope", "entry");
            elemAll.appendChild(elemProperty);
        }
    }

    private static void appendReqRspTypeSchema(Document docSchema, Element elemSchema, String type, String operationName, List<ServiceField> serviceFields) {
        Element elemComplexType = docSchema.createElement("xs:complexType");
        elemSchema.appendChild(elemComplexType);
        elemComplexType.setAttribute("name", operationName + type);

        Element elemAll = docSchema.createElement("xs:all");
        elemComplexType.appendChild(elemAll);

        // The caller only passes non-empty lists, but a null list is still guarded here and yields
        // an empty xs:all.
        if (serviceFields != null) {
            for(ServiceField field : serviceFields) {
                appendServiceFieldElemProperty(elemSchema, elemAll, field, operationName);
            }
        }
    }

    private static void appendServiceFieldElemProperty(Element elemSchema, Element elemAll, ServiceField field, String operationName) {
        Document docSchema = elemSchema.getOwnerDocument();
        final Element elemProperty = docSchema.createElement("xs:element");
        elemProperty.setAttribute("name", field.getName());
        elemProperty.setAttribute("sme:label", field.getDescription());
        if (field.isRequired()) {
            elemProperty.setAttribute("sme:isMandatory", "true");
        }

        List<ServiceFieldPresentItem> presentsList = field.getPresentsList();
        // Mask takes priority, so a masked field ignores its presents list and its length and
        // digit attributes.
        if (field.getPresentationType() == ServiceField.ServiceFieldPresentationType.Mask) {
            // Creates a named simpleType "op--field--type" at the schema level; if two fields in
            // one operation share a name, the type name is the same for both.
            final Element elemRestriction = addRestriction(elemSchema, field, field.getName(), operationName, elemProperty);
            final Element elemPattern = docSchema.createElement("xs:pattern");
            elemRestriction.appendChild(elemPattern);
            String patternFormat = field.getPresentationMask();
            elemPattern.setAttribute("value", patternFormat);
        }
        else if (presentsList == null || presentsList.isEmpty()) {
            setTypeAndRelatedAttributes(elemProperty, field);
        }
        else {
            // presentation list collection
            Element elemType = docSchema.createElement("xs:simpleType");
            Element elemBase = docSchema.createElement("xs:restriction");

            // Enumeration values are restricted by the field's own XSD base type.
            elemBase.setAttribute("base", serviceFieldTypeToXSDType(field.getType()));

            for(ServiceFieldPresentItem item : presentsList) {
                Element elemPresents = docSchema.createElement("xs:enumeration");
                elemPresents.setAttribute("value", item.getValue());
                elemPresents.setAttribute("sme:label", item.getDisplayString());
                elemBase.appendChild(elemPresents);
                // The same simpleType node is appended again on each pass. DOM moves a node that
                // is already a child, so it ends up as a single child.
                elemProperty.appendChild(elemType);
            }

            elemType.appendChild(elemBase);
        }

        elemAll.appendChild(elemProperty);
    }

    private static Element addRestriction(Element elemSchema, ServiceField field, String fieldName, String operationName, Element elemProperty) {
        // For example operation "blindPayment" and field "amount" give
        // "blindPayment--amount--type".
        String typeName = operationName + "--" + fieldName + "--type";
        elemProperty.setAttribute("type", "tns:" + typeName);
        String xsdType = serviceFieldTypeToXSDType(field.getType());
        return addRestriction(elemSchema, typeName, xsdType);
    }

    /**
     * Package-visible so that other schema builders can add named restricted types as well.
     */
    static final Element addRestriction(Element elemSchema, String typeName, String xsdType) {
        Document docSchema = elemSchema.getOwnerDocument();
        Element elemType = docSchema.createElement("xs:simpleType");
        elemSchema.appendChild(elemType);
        elemType.setAttribute("name", typeName);
        Element elemRestriction = docSchema.createElement("xs:restriction");
        elemType.appendChild(elemRestriction);
        elemRestriction.setAttribute("base", xsdType);
        return elemRestriction;
    }

    private static String serviceFieldTypeToXSDType(ServiceField.ServiceFieldType serviceFieldType) {
        switch (serviceFieldType) {
            case DATE:
                return "xs:date";
            case BOOLEAN:
                return "xs:boolean";
            case DOUBLE:
                return "xs:double";
            case DECIMAL:
                return "xs:decimal";
            case INTEGER:
                return "xs:integer";
            case SHORT:
                return "xs:short";
            case BASE64_BINARY:
                return "xs:base64Binary";
            case STRING:
            // Any value not listed above maps to xs:string.
            default:
                return "xs:string";
        }
    }

    private static void setTypeAndRelatedAttributes(Element elemProperty, ServiceField field) {

        ServiceField.ServiceFieldType type = field.getType();
        elemProperty.setAttribute("type", serviceFieldTypeToXSDType(type));

        // Throws NullPointerException if the field type was set to null.
        switch(type) {
            case DECIMAL:
                if (field instanceof ServiceFieldDecimal) {
                    Integer.toString(((ServiceFieldDecimal)field).getDecimalPlaces());
                    // The digit attributes are written only for ServiceFieldDecimal; a plain
                    // DECIMAL ServiceField gets just xs:decimal.
                    elemProperty.setAttribute("sme:fractionDigits", Integer.toString(((ServiceFieldDecimal) field).getDecimalPlaces()));
                    elemProperty.setAttribute("sme:totalDigits", Integer.toString(((ServiceFieldDecimal) field).getMaxDigits()));
                }
                break;
            case STRING:
                if (field instanceof ServiceFieldString) {
                    elemProperty.setAttribute("sme:averageLength", Integer.toString(((ServiceFieldString)field).getLengthEstimate()));
                    elemProperty.setAttribute("sme:maxLength", Integer.toString(((ServiceFieldString)field).getMaxLength()));
                }
                // Strings are nillable whether or not the field is a ServiceFieldString.
                elemProperty.setAttribute("nillable", "true");
                break;
            case DATE:
                elemProperty.setAttribute("nillable", "true");
                break;
            case DOUBLE:
            case BOOLEAN:
            case INTEGER:
            case SHORT:
            case BASE64_BINARY:
                // do nothing special at this time.
                break;
            default:
                // do nothing special
                break;
        }
    }

    public static String uppercaseFirstLetter(String inStr) {
        // Null and "" come back unchanged.
        if ((inStr == null) || inStr.isEmpty() ) {
            return inStr;
        }

        char[] buffer = inStr.toCharArray();

        // Only the first char is uppercased, so "blindPayment" becomes "BlindPayment"; the rest is
        // kept as is.
        buffer[0] = Character.toUpperCase(buffer[0]);
        return new String(buffer);
    }

    /**
     * getRequestElement - searches for the request element in the payload.
     * if the payload is not null, then the payload MUST contain only one
     * request object. If in combination with other additional elements it
     * is determined an exception should be thrown indicating the problem.
     *
     * @param payload - the payload from which to find the request element within.
     * @return Return the request element. If the payload is null, then the returned request element would be null. If the request element is specified with child reference element(s), then an exception is thrown which indicates this type of payload is not supported.
     */
    public static SDataResourceElement getRequestElement(SDataResourceElement payload) {
        if (payload == null) {
            // empty payload or no payload
            return null;
        }

        // A field payload has no children to search, so it is rejected outright.
        if (payload.getType() == SDataResourceElement.Type.FIELD) {
            throw new MalformedPayloadException("The element " + payload.getName() + " cannot be of type Field");
        }

        SDataResourceElement requestElement = null;

        for (SDataResourceElement elem : payload.getContents()) {
            // Matches "request" ignoring case. Any other element, or a second request, is
            // rejected.
            if ((requestElement == null) && elem.getName().equalsIgnoreCase("request")) {
                requestElement = elem;
            }
            else {
                // a second element, or an element other than <request>
                throw new MalformedPayloadException("The payload must contain only one <request> element of type Empty or Reference or Field");
            }
        }

        // A payload with no children is treated like no payload.
        if (requestElement == null) {
            return null;
        }

        // A request field holds just a value, so only container requests are checked for
        // references.
        if (requestElement.getType() != SDataResourceElement.Type.FIELD) {
            for (SDataResourceElement elem : requestElement.getContents()) {
                if (elem.getType() == SDataResourceElement.Type.REFERENCE) {
                    throw new MalformedPayloadException("The <request> element cannot contain reference element(s)");
                }
            }
        }

        return requestElement;
    }

    /**
     * helper utility method that creates and fills in an SDataResponseEntry
     * from a list of response fields. This utility is meant to be a convenience utility only.
     * If there are special needs for the creation of the SDataResponseEntry, then this
     * utility may not be used. A similar utility would need to be created using the base framework
     * classes.
     *
     * @param operationFullName - the name of the operation such as NamespaceName.BlindPayment
     * @param responseFields    - the response fields to include in the SDataResponseEntry
     * @param useRequestTag     - use <request> tag vs <response> tag.
     * @return the SDataResponseEntry object holding the output for this operation.
     */
    public static SDataResponseEntry createSDataResponseEntry(String operationFullName, List<ServiceField> responseFields, boolean useRequestTag) {
        List<SDataResourceElement> responseContents = new ArrayList<>();

        // A null or empty list gives an empty response element rather than no element.
        if (responseFields != null && !responseFields.isEmpty()) {
            for (ServiceField field : responseFields) {
                responseContents.add(new SDataResourceElement(field.getName(), field.getValue()));
            }
        }
        SDataResourceElement responseElement = new SDataResourceElement(
                (useRequestTag ? "request" : "response"),
                responseContents
        );

        List<SDataResourceElement> serviceOpContents = new ArrayList<>();
        serviceOpContents.add(responseElement);
        SDataResourceElement serviceOpElement = new SDataResourceElement(
                operationFullName,
                serviceOpContents
        );
        // The two nulls are passed straight through to SDataResponseEntry; their meaning depends
        // on that class.
        return new SDataResponseEntry(serviceOpElement, null, null);
    }
}
