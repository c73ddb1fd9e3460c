/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A parameter of an installed report.
 */
package com.zenvonor.accpac.sm;

public class ReportParameter {
    public enum ReportParamType {
        STRING, NUMBER, DATE, LIST
    }

    private final SmData.ParamDef def;

    ReportParameter(SmData.ParamDef def) {
        this.def = def;
    }

    public String getName() {
        return def.name;
    }

    public String getDescription() {
        return def.description;
    }

    public ReportParamType getType() {
        return ReportParamType.valueOf(def.type);
    }

    /** The choices of a LIST parameter; null for the other types. */
    public ReportParamPresentItem[] getPresentItems() {
        if (getType() != ReportParamType.LIST) {
            return null;
        }
        final ReportParamPresentItem[] items = new ReportParamPresentItem[def.items.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ReportParamPresentItem(Integer.parseInt(def.items.get(i)[0].trim()), def.items.get(i)[1]);
        }
        return items;
    }
}
