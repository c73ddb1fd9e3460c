package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataSchema;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * sData schema implementation that collects view schema for the ERP Accpac
 * resource and sub-entity views.
 */
class ResourceAndViewSchema implements SDataSchema {

    private final Resource      resource;
    private final SDataViewSet viewSet;

    ResourceAndViewSchema(final Resource resource, final SDataViewSet viewSet) {
        this.resource = resource;
        this.viewSet = viewSet;
    }

    @Override
    public Element getAsElement(final Document document) {
        // The schema goes in the Accpac namespace and carries the metadata extension attribute.
        // The resource's view schema is then appended to it.
        final Element schema = SDataHelper.createSchemaElement(document, AccpacHelper.SCHEMA_NAMESPACE);
        schema.setAttribute(AccpacHelper.AME_ABBREVIATION, AccpacHelper.METADATA_EXTENSIONS);

        ViewHelper.appendSchema(schema, viewSet, resource);
        return schema;
    }

    /**
     * Returns the schema version, which is not defined for this schema.
     *
     * @return always null.
     */
    @Override
    public String getVersion() {
        return null;
    }
}
