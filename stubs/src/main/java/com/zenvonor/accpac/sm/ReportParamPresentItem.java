/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * One choice of a LIST report parameter.
 */
package com.zenvonor.accpac.sm;

public class ReportParamPresentItem {
    private final int value;
    private final String description;

    ReportParamPresentItem(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
