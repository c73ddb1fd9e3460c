/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The system database or a company of the data file.
 */
package com.zenvonor.accpac.sm;

public class Organization {
    public enum OrganizationType {
        SYSTEM, COMPANY
    }

    private final String id, name, systemID;
    private final OrganizationType type;

    Organization(String id, String name, String systemID, OrganizationType type) {
        this.id = id;
        this.name = name;
        this.systemID = systemID;
        this.type = type;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSystemID() {
        return systemID;
    }

    public OrganizationType getType() {
        return type;
    }
}
