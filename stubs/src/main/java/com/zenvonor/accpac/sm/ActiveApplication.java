/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * An application active in a company, as the data file declares it.
 */
package com.zenvonor.accpac.sm;

public class ActiveApplication {
    private final SmData.AppDef def;

    ActiveApplication(SmData.AppDef def) {
        this.def = def;
    }

    public String getAppID() {
        return def.id;
    }

    public String getAppVersion() {
        return def.version;
    }

    public String getSequence() {
        return def.sequence;
    }

    public String getSelector() {
        return def.selector;
    }

    public int getDataLevel() {
        return def.dataLevel;
    }

    public boolean isStartupOK() {
        return def.startup;
    }
}
