/*
 * Serves previously exported files over GET. The key of the single resource element is looked up
 * in the GUIDMap that ExportToURL filled, which yields an ExportInfo. The file is streamed back
 * only if the export's user name matches, ignoring case, the session user captured when this
 * resource was built. Any other method, an unknown key or a file missing from disk ends in an
 * exception.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.MalformedPayloadException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.UnauthorizedException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ExportResource implements ResourceKind {

    public final static String RESOURCE_NAME = "ExportResource";
    private final ResourceContextImpl resourceContext;
    private final String userID;

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public ExportResource(ApplicationContext applicationContext, ResourceContext context) {
        // The cast throws ClassCastException for any other context implementation. The user ID is
        // read once here, so it reflects the session at construction time.
        resourceContext = (ResourceContextImpl) context;
        userID = resourceContext.getAccpacProgram().getSession().getUserID();
    }

    public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
        if (request.getMethod() != SDataRequest.SDataMethod.GET) {
            throw new NotSupportedHttpMethodException("The ExportResource only supports the HTTP GET Method.");
        }

        ExportInfo info = getExportInfo(request);
        if (info != null) {
            // The check runs before the file is opened, so a user without access learns nothing
            // about whether the file still exists.
            if (!info.getUserName().equalsIgnoreCase(userID)) {
                throw new UnauthorizedException("The current user is not authorized to access the exported document.");
            }
            File exportFile = new File(info.getFilepath());
            try {
                // The file length is read at this point and sent with the stream and the download
                // name.
                InputStream dataStream = new DataInputStream(new FileInputStream(exportFile));
                return new BinaryResponse(
                        dataStream,
                        info.getFilename(),
                        exportFile.length(),
                        null);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(
                        "The exported file:" + info.getFilepath() + " cannot be found.");
            }
        } else {
            throw new NotFoundException("The exported document requested does not exist.");
        }
    }

    public void shutdown() {
    }

    public String getInstance() {
        return "";
    }

    public String getName() {
        return RESOURCE_NAME;
    }

    private ExportInfo getExportInfo(SDataRequest request) {
        List<ResourceElement> resourceList = request.getResourceElements();
        // Exactly one element is required, as in ExportResource('guid'); both zero elements and
        // two or more are rejected.
        if (resourceList.size() != 1) {
            throw new MalformedPayloadException(
                    "Error in ExportResource. The url has more than one resource element.");
        }
        String key = resourceList.get(0).getKey();
        // The cast assumes the key maps to an ExportInfo. handleRequest treats a null result as
        // not found.
        return (ExportInfo) GUIDMap.getInstance().getOfGUID(key);
    }
}
