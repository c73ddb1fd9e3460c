package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;

/**
 * The CloseCRMSessionOperation class implements a custom SDATA AS Sessions service operation
 * to remove a specified session from the CRM session map.
 */
public class CloseCRMSessionOperation extends CloseSessionOperation
{

    /**
     * The singular name of the data type for the parent resource for this service operation.
     */
    private static final String RESOURCE_NAME = "asSessions";

    /**
     * This is the URL section for the Close CRM service operation.
     */
    private static final String OPERATION_NAME = "closeCRMSession";

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getOperationName()
    {
        // Overriding this also changes the path and name, since both are built from
        // getOperationName.
        return OPERATION_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPath()
    {
        // Gives "asSessions/closeCRMSession".
        return RESOURCE_NAME + "/" + getOperationName();
    }

    /**
     * Method used to get the name of the service operation.
     *
     * @return The name of the service operation ("asSessionsCloseCRMSession").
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
        return "Administrative Services Sessions resource close crm session operation";
    }

    /**
     * Remove the session ID from the CRM session map.
     * @param request The current request.
     * @param sessionID The current session ID.
     */
    @Override
    protected void removeFromSessionMap(SDataRequest request, String sessionID) {
        // Uses the process-wide CRM map, so the request's HTTP session is never touched, unlike
        // the base class.
        CRMSessionMap.getInstance().remove(sessionID);
    }
}
