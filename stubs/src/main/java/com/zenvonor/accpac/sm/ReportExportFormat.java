/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Formats of Report.export.
 */
package com.zenvonor.accpac.sm;

public enum ReportExportFormat {
    PDF, RTF
}
