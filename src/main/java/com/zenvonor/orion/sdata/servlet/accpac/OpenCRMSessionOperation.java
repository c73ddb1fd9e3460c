/*
 * Opens an Accpac session the same way as the base open-session operation, but registers it in the
 * process-wide CRM session map instead of the map tied to the caller's HTTP session. Only the
 * naming methods and the session-map step are overridden, so request validation, login checks and
 * the response all come from the base class's execute, which calls updateSessionMap last.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenCRMSessionOperation extends OpenSessionOperation {
    /**
     * Same resource as the base operation; only the operation part of the path differs, giving
     * asSessions/openCRMSession.
     */
    private static final String RESOURCE_NAME = "asSessions";
    private static final String OPERATION_NAME = "openCRMSession";
    private static final String OPERATION_DESCRIPTION = "Administrative Services Sessions resource open crm session operation";
    private static final Logger LOGGER = LoggerFactory.getLogger(OpenCRMSessionOperation.class);
    
    public OpenCRMSessionOperation(SystemResourceContext context) {
        super(context);
    }

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    @Override
    protected String getPath() {
        return RESOURCE_NAME + "/" + OPERATION_NAME;
    }

    @Override
    public String getName() {
        return RESOURCE_NAME + ServiceOperationHelper.uppercaseFirstLetter(OPERATION_NAME);
    }

    @Override
    public String getDescription() {
        return OPERATION_DESCRIPTION;
    }

    /**
     * Inserts the accpac session in to the CRM session map.  Pushes the program GUID to the session map
     * and disposes the program and session if the map does not accept the program GUID.
     */
    @Override
    protected void updateSessionMap(SDataRequest request, Session accpacSession, Program program, String sessionID, String programGuid) {
        // A single shared map, so the request and its HTTP session are not consulted here, unlike
        // the base class.
        CRMSessionMap sessionMap = CRMSessionMap.getInstance();
        if (!sessionMap.setProgramGUID(sessionID, programGuid)) {
            // When the map refuses the GUID, the GUID is removed first so lookups no longer return
            // the program, then the test program opened on this session by execute is disposed,
            // then the session itself.
            GUIDMap.getInstance().removeGUID(programGuid);
            program.dispose();
            
            accpacSession.dispose();
        }
        
        // This message is written whether or not the map accepted the GUID.
        LOGGER.debug("The Accpac session " + sessionID + " was added to the CRM session map " + sessionMap);
    }
}
