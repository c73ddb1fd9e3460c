/*
 * Immutable record of one exported file: the user who exported it, the session it came from, where
 * it sits on disk and the name to show on download. Only this package can create instances, and
 * forceDownload is always true.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

public final class ExportInfo {

    private final String filepath;
    private final String filename;
    private final boolean forceDownload;
    private final String userName;
    private final String accpacSessionID;

    ExportInfo(String userName, String accpacSessionID, String filepath, String filename) {
        this.userName = userName;
        this.accpacSessionID = accpacSessionID;
        this.filename = filename;
        this.filepath = filepath;
        this.forceDownload = true;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccpacSessionID() {
        return accpacSessionID;
    }
}
