/*
 * Stores the operation names, request and response field lists and path given at construction, and
 * on each getAsElement call builds a fresh schema element. All operation content is added by
 * ServiceOperationHelper.generateServiceOperationSchema, and getVersion reports no version.
 */
package com.zenvonor.orion.sdata.servlet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schema for a Service Operation
 * Returns a schema element for a Service Operation.
 */
public class ServiceSchema implements SDataSchema {

    private String operationFullName;
    private String operationName;
    private List<ServiceField> requestFields;
    private List<ServiceField> responseFields;
    private String path;


    public ServiceSchema(String operationFullName, String operationName, List<ServiceField> requestFields, List<ServiceField> responseFields, String path) {
        this.operationFullName = operationFullName;
        this.operationName = operationName;
        this.requestFields = requestFields;
        this.responseFields = responseFields;
        this.path = path;
    }

    @Override
    public Element getAsElement(Document document) {
        Element schema = SDataHelper.createSchemaElement(document, "http://schemas.zenvonor.com/sageERP");
        // The helper adds a request or response type only when that field list is non-null and
        // non-empty, so either list may be null here.
        ServiceOperationHelper.generateServiceOperationSchema(schema, operationFullName, operationName, requestFields, responseFields, path);
        return schema;
    }

    /**
     * There is no version on a Service Operation
     *
     * @return null
     */
    @Override
    public String getVersion() {
        return null;
    }
}
