/*
 * Defines a ping service operation at the path asSessions/ping. It declares no request, response
 * or template fields, and running it only writes the request to the debug log. Every field-list
 * hook and execute return null rather than an empty list.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.BaseServiceOperation;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An operation to indicate a valid connection is still accessible
 */
public class PingOperation extends BaseServiceOperation {

    private static final Logger logger = LoggerFactory.getLogger(PingOperation.class);

    /**
     * The resource and operation names are combined in getPath and getName.
     */
    private static final String RESOURCE_NAME = "asSessions";
    private static final String OPERATION_NAME = "ping";
    private static final String OPERATION_DESCRIPTION = "Ping operation";

    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request) {
        // No request fields are declared, so there is nothing for a caller to send.
        return null;
    }

    @Override
    protected List<ServiceField> createResponseFields(SDataRequest request) {
        return null;
    }

    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request) {
        return null;
    }

    @Override
    protected List<ServiceField> execute(SDataResourceElement payload,
            SDataRequest request, AsyncStatusListener listener) {

        // Nothing is read from the payload; this log line is the operation's only effect.
        logger.debug("Ping Requested: " + request.toString());
        return null;
    }

    @Override
    protected String getOperationName() {
        return OPERATION_NAME;
    }

    @Override
    protected String getPath() {
        // Gives "asSessions/ping".
        return RESOURCE_NAME + "/" + OPERATION_NAME;
    }

    @Override
    public String getName() {
        // The two names are joined with no separator after
        // ServiceOperationHelper.uppercaseFirstLetter is applied, whereas getPath joins them with
        // a slash.
        return RESOURCE_NAME + ServiceOperationHelper.uppercaseFirstLetter(OPERATION_NAME);
    }

    @Override
    public String getDescription() {
        return OPERATION_DESCRIPTION;
    }

}
