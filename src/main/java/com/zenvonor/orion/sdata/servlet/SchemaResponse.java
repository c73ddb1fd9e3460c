package com.zenvonor.orion.sdata.servlet;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* SchemaResponse
*<h4>Synopsis</h4> Outputs a Resource Schema in response to an SData request
*
*/
public class SchemaResponse implements ResourceResponse
{
    /**
    * The data schema to use in this response.
    */
    private SDataSchema schema;

    /**
    * Constructs a response for the given schema.
    */
    public SchemaResponse(SDataSchema schema)
    {
        // The schema is not checked; a null schema fails only when addToResponse runs.
        this.schema = schema;
    }

    /* (non-Javadoc)
    * @see com.zenvonor.orion.sdata.servlet.ResourceResponse#getResponseCode()
    */
    @Override
    public int getResponseCode()
    {
        return HttpServletResponse.SC_OK;
    }

    /* (non-Javadoc)
    * @see com.zenvonor.orion.sdata.servlet.ResourceResponse#addToResponse(javax.servlet.http.HttpServletResponse, java.lang.String, java.lang.String, com.zenvonor.orion.sdata.servlet.SDataDiagnoses)
    */
   @Override
   public void addToResponse(HttpServletResponse response, String resourcesURL, String fullURL, SDataDiagnoses sdataDiagnoses)
   {
       // The status and content type are set before the body is written, since writing the body
       // may commit the response.
       response.setStatus(getResponseCode());
       response.setContentType("application/xml; charset=UTF-8");
       Document docSchema = SDataHelper.createDocument();
       Element elemSchema = schema.getAsElement(docSchema);
       XMLHelper.createElementResponse(elemSchema, response);
    }

    /* (non-Javadoc)
    * @see com.zenvonor.orion.sdata.servlet.ResourceResponse#getEntry()
    */
    @Override
    public SDataResponseEntry getEntry()
    {
        // Schema responses carry neither an entry nor a feed, only the schema document.
        return null;
    }

    /* (non-Javadoc)
    * @see com.zenvonor.orion.sdata.servlet.ResourceResponse#getFeed()
    */
    @Override
    public SDataResponseFeed getFeed()
    {
        return null;
    }

    /* (non-Javadoc)
    * @see com.zenvonor.orion.sdata.servlet.ResourceResponse#getCacheControl()
    */
    @Override
    public String getCacheControl()
    {
        // Schemas are always sent with no-cache, which doRequest copies into the Cache-Control
        // header.
        return "no-cache";
    }
}
