/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A signed-on user in one company at a session date. The licence check stands for a licence
 * server that cannot be reached: it never answers OK.
 */
package com.zenvonor.accpac.sm;

import java.nio.charset.Charset;
import java.util.Date;

public class Session {
    private final ProgramSet programs;
    private final SharedDataSet sharedDataSet;
    private final SmData.UserDef user;
    private final SmData.CompanyDef company;
    private final Date sessionDate;
    private volatile boolean disposed;

    public Session(ProgramSet programs, SharedDataSet sharedDataSet, String userID, String password,
                   String companyID, Date sessionDate) {
        final SharedDataSet.PasswordStatus status = sharedDataSet.checkValidLogin(userID, password);
        if (status != SharedDataSet.PasswordStatus.Success) {
            throw new SecurityException("User " + userID + " cannot sign on: " + status);
        }
        this.user = sharedDataSet.user(userID);
        this.company = companyID == null ? null : SmData.get().companies.get(ASCIIComparer.toUpperCase(companyID.trim()));
        if (company == null) {
            throw new IllegalArgumentException("Company " + companyID + " does not exist");
        }
        if (user.companies != null && !user.companies.contains(company.id)) {
            throw new SecurityException("User " + user.id + " may not use company " + company.id);
        }
        this.programs = programs;
        this.sharedDataSet = sharedDataSet;
        this.sessionDate = SmData.dateOnly(sessionDate == null ? new Date() : sessionDate);
    }

    /** The version of the system manager; the AS application of a company must be at least this. */
    public static String getSystemVersion() {
        return SmData.get().systemVersion;
    }

    public String getUserID() {
        return user.id;
    }

    public String getUserName() {
        return user.name;
    }

    public String getUserLanguage() {
        return user.language;
    }

    public String getCompanyID() {
        return company.id;
    }

    public String getCompanyName() {
        return company.name;
    }

    public String getCharacterSetName() {
        return company.charset;
    }

    public Date getSessionDate() {
        return new Date(sessionDate.getTime());
    }

    public boolean isTimecardUser() {
        return user.timecard;
    }

    public SharedDataSet getSharedDataSet() {
        return sharedDataSet;
    }

    /**
     * No licence server is reachable: an application not active in the company at that version
     * is NotKnown, an active one Expired. OK is never answered.
     */
    public LicenseStatus getLicenseStatus(String appID, String appVersion) {
        for (SmData.AppDef a : company.apps) {
            if (ASCIIComparer.equalsIgnoreCase(a.id, appID) && ASCIIComparer.equalsIgnoreCase(a.version, appVersion)) {
                return LicenseStatus.Expired;
            }
        }
        return LicenseStatus.NotKnown;
    }

    public void dispose() {
        disposed = true;
        for (Program p : programs.list()) {
            if (p.getSession() == this) {
                p.dispose();
            }
        }
    }

    boolean isDisposed() {
        return disposed;
    }

    ProgramSet getPrograms() {
        return programs;
    }

    SmData.UserDef user() {
        return user;
    }

    SmData.CompanyDef company() {
        return company;
    }

    Charset charset() {
        return Charset.forName(company.charset);
    }
}
