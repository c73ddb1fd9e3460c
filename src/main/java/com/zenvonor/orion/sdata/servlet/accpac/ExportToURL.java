/*
 * Static helper that turns a data stream into a download link. It copies the stream into a new,
 * uniquely named file in the export directory and registers an ExportInfo for that file in the
 * shared GUIDMap. It then builds a URL to ExportResource keyed by the returned GUID.
 * ExportResource later resolves the same GUID back to the file and checks the stored user against
 * the caller.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExportToURL {

    private ExportToURL() {
    }

    public static String export(ApplicationContext applicationContext, AccpacResourceContext resourceContext,
            SDataRequest request, InputStream dataStream, String filename) {

        String userID = resourceContext.getAccpacProgram().getSession().getUserID();
        String sessionID = request.getAccpacSessionID();
        // The extension of the name shown to the user is reused for the file on disk, so
        // report.csv is stored as export followed by a random part and .csv.
        String fileExt = SDataHelper.getFileExtension(filename);

        String filepath = exportToFile(applicationContext, dataStream, fileExt);

        ExportInfo info = new ExportInfo(userID, sessionID, filepath, filename);
        String exportGUID = GUIDMap.getInstance().getGUID(info);

        return createExportUrl(request, exportGUID, sessionID);
    }

    private static String exportToFile(ApplicationContext context, InputStream dataStream, String fileExtension) {

        String EXPORT_PREFIX = "export";
        String exportFolderName = context.getExportDirectory();
        File exportFolder = new File(exportFolderName);
        // Missing parent folders are created too; if they cannot be created, the export stops
        // before any file is written.
        if (!exportFolder.exists()) {
            if (!exportFolder.mkdirs()) {
                throw new RuntimeException("Unable to create export directory:" + exportFolderName);
            }
        }
        FileOutputStream output = null;
        File outputFile;
        try {
            String fileExt = "." + fileExtension;
            outputFile = File.createTempFile(EXPORT_PREFIX, fileExt, exportFolder);
            output = new FileOutputStream(outputFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = dataStream.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (FileNotFoundException e1) {
            throw new RuntimeException(e1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The input stream is closed whether or not the copy succeeded. Close failures on
            // either stream are ignored, so they never replace the copy's own exception.
            try {
                dataStream.close();
            } catch (IOException ignore) {
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignore) {
            }
        }
        return outputFile.getAbsolutePath();
    }

    @SuppressWarnings("PMD.ConsecutiveLiteralAppends")
    private static String createExportUrl(SDataRequest request, String exportGUID, String accpacSessionID) {
        String appname = "/" + request.getContract() + "/";
        String baseURL = request.getFullURL().substring(0, request.getFullURL().indexOf(appname) + appname.length());
        StringBuilder url = new StringBuilder();
        url.append(baseURL);
        url.append(request.getDataSet());
        url.append('/');
        url.append(ExportResource.RESOURCE_NAME);
        url.append("('");
        url.append(exportGUID);
        url.append("')");
        return url.toString();
    }
}
