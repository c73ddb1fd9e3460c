package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.BaseServiceOperation;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataServlet;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CloseSessionOperation class implements a custom SDATA AS session service operation
 * to remove a specified session from the HTTP session's session map.
 */
public class CloseSessionOperation extends BaseServiceOperation
{
    /**
     * The singular name of the data type for the parent resource for this service operation.
     */
    private static final String RESOURCE_NAME = "asSessions";

    /**
     * The request string for this field.
     */
    private static final FieldNames REQUEST_SESSION_ID = new FieldNames("sessionID", "Session ID");

    /**
     * The logger is named after SDataServlet, so messages appear under that logger, and subclasses
     * share it.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(SDataServlet.class);

    /**
     * Creates the request fields for the close session service operation.
     *
     * Request Parameters:  Name		Type    Mandatory/Optional
     *                      sessionID   string  Mandatory
     *
     * @param request The SDATA request that contains information about the program and credentials.
     * @return A list of request fields, one field for each argument needed for this operation.
     * @see BaseServiceOperation#createRequestFields
     */
    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request)
    {
        // Only the session ID is requested, so every subclass receives the same input.
        List<ServiceField> result = new ArrayList<ServiceField>();
        result.add(new ServiceFieldString(REQUEST_SESSION_ID.getName(), REQUEST_SESSION_ID.getDescription(), true));

        return result;
    }

    /**
     * Creates the response fields for the close session service operation.
     *
     * Response Parameters:  Name		Type    Mandatory/Optional
     *                       N/A        N/A     N/A
     *
     * @param request The SDATA request that contains information about the program and credentials.
     * @return A list of response fields, one field for each response value needed for this operation.
     * @see BaseServiceOperation#createResponseFields
     */
    @Override
    public List<ServiceField> createResponseFields(SDataRequest request)
    {
        // The list is empty, not null, so a successful close returns a response with no fields.
        return new ArrayList<ServiceField>();
    }

    /**
     * There is no template for this function.
     * @param request The SDATA request that contains information about the program and credentials.
     * @return null since this method has no template fields.
     * @see BaseServiceOperation#createTemplateFields
     */
    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request)
    {
        return null;
    }

    /**
     * Executes the close session operation.
     *
     * @param requestElement The parameter list passed in a data object.
     * @param request The SDATA request that contains information about the program and credentials.
     * @param listener This is ignored, but required by the interface.
     * @return A list of response fields
     * @see BaseServiceOperation#execute
     */
    @Override
    protected List<ServiceField> execute(SDataResourceElement requestElement, SDataRequest request, AsyncStatusListener listener)
    {
        Map<String, SDataResourceElement> fields = requestElement.getContentMap();
        
        // Without a session ID nothing is removed and null is returned.
        if (fields.containsKey(REQUEST_SESSION_ID.getName()))
        {
            String sessionID = fields.get(REQUEST_SESSION_ID.getName()).getValue();
            // This call is made through an overridable method so subclasses can choose which map
            // the ID is removed from.
            removeFromSessionMap(request, sessionID);
            return getResponseFields(request);
        }

        /* The required fields were not specified, so return null */
        return null;
    }

    /**
     * Remove the current session ID from SDATA session map.
     * This function is overridden in CloseCRMSessionOperation to
     * point to the CRM session map.
     * @param request The current request.
     * @param sessionID The current session ID.
     */
    protected void removeFromSessionMap(SDataRequest request, String sessionID) {
        // The map belongs to the current HTTP session, so only IDs held in the caller's own
        // session can be removed.
        HttpSessionMap httpSessionMap = HttpSessionMap.getInst(request.getHttpSession());
        httpSessionMap.remove(sessionID);

    }

    /**
     * Subclasses override this, and getPath and getName pick up the new value.
     */
    @Override
    protected String getOperationName()
    {
        return "closeSession";
    }

    /**
     * Gives "asSessions/closeSession".
     */
    @Override
    protected String getPath()
    {
        return RESOURCE_NAME + "/" + getOperationName();
    }

    /**
     * Method used to get the name of the service operation.
     *
     * @return The name of the service operation ("asSessionsCloseSession").
     * @see ServiceOperation#getName
     */
    @Override
    public String getName()
    {
        return RESOURCE_NAME + ServiceOperationHelper.uppercaseFirstLetter(getOperationName());
    }

    /**
     * Method used to get the description of the service operation.
     *
     * @return The description of the service operation.
     * @see ServiceOperation#getDescription
     */
    @Override
    public String getDescription()
    {
        return "Administrative Services Sessions resource close session operation";
    }
}
