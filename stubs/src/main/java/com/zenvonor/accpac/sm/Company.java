/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The company of a program's session.
 */
package com.zenvonor.accpac.sm;

public class Company {
    private final SmData.CompanyDef def;

    Company(SmData.CompanyDef def) {
        this.def = def;
    }

    public String getOrgID() {
        return def.id;
    }

    public String getName() {
        return def.name;
    }

    public String getHomeCurrency() {
        return def.currency;
    }

    public boolean isMulticurrency() {
        return def.multicurrency;
    }
}
