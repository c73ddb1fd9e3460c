/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A program of an application opened on a session: the views, reports and rights of its user in
 * its company.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.List;

public class Program {
    /** Free for the caller's own state. */
    public Object userData;

    private final Session session;
    private final String appID;
    private final String programName;
    private final String appVersion;
    private final Errors errors = new Errors();
    private volatile boolean disposed;

    public Program(Session session, String appID, String programName, String appVersion) {
        if (session.isDisposed()) {
            throw new IllegalStateException("The session has been disposed");
        }
        this.session = session;
        this.appID = appID;
        this.programName = programName;
        this.appVersion = appVersion;
        session.getPrograms().add(this);
    }

    public Session getSession() {
        return session;
    }

    public ActiveApplications getActiveApplications() {
        return new ActiveApplications(session.company());
    }

    public Company getCompany() {
        return new Company(session.company());
    }

    public Errors getErrors() {
        return errors;
    }

    public FiscalCalendar getFiscalCalendar() {
        return new FiscalCalendar(session.company());
    }

    /** The report files of the reports whose names start with the application prefix. */
    public String[] getInstalledReports(String appPrefix) {
        final List<String> files = new ArrayList<String>();
        for (SmData.ReportDef r : SmData.get().reports.values()) {
            if (r.name.startsWith(ASCIIComparer.toUpperCase(appPrefix))) {
                files.addAll(r.files);
            }
        }
        return files.toArray(new String[files.size()]);
    }

    /** True when the user's rights hold the resource ID (or all rights). */
    public boolean isPermitted(String resourceID) {
        final SmData.UserDef u = session.user();
        return resourceID != null && (u.rights.contains("*") || u.rights.contains(ASCIIComparer.toUpperCase(resourceID.trim())));
    }

    public View openView(String viewID, int flags, int reserved, int mode) {
        return new View(this, viewID, flags, reserved, mode);
    }

    /**
     * The portlet IDs of the icons that can be shown: the application must be active at that
     * version and started, and the icon's object must belong to it.
     */
    public List<String> getDisplayableIcons(String iconAppID, String iconAppVersion, List<Icon> icons) {
        final List<String> result = new ArrayList<String>();
        final ActiveApplication app = getActiveApplications().get(iconAppID);
        if (app != null && app.isStartupOK() && ASCIIComparer.equalsIgnoreCase(app.getAppVersion(), iconAppVersion)) {
            for (Icon icon : icons) {
                if (icon.legacyObjectID == null || icon.legacyObjectID.isEmpty()
                        || ASCIIComparer.toUpperCase(icon.legacyObjectID).startsWith(ASCIIComparer.toUpperCase(iconAppID))) {
                    result.add(icon.portletID);
                }
            }
        }
        return result;
    }

    public void dispose() {
        disposed = true;
        session.getPrograms().remove(this);
    }

    void checkUsable() {
        if (disposed || session.isDisposed()) {
            throw new IllegalStateException("Program " + programName + " (" + appID + " " + appVersion + ") has been disposed");
        }
    }

    void error(Error.ErrorPriority priority, String code, String message) {
        errors.add(priority, code, message);
    }
}
