/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The fiscal years of a company with their open and locked periods.
 */
package com.zenvonor.accpac.sm;

import java.util.Date;

public class FiscalCalendar {
    public static final class FiscalPeriod {
        private final boolean open;

        FiscalPeriod(boolean open) {
            this.open = open;
        }

        public boolean isOpen() {
            return open;
        }
    }

    private final SmData.CompanyDef company;

    FiscalCalendar(SmData.CompanyDef company) {
        this.company = company;
    }

    /** The period holding the date, or null when the date is outside the calendar. */
    public FiscalPeriod getPeriod(Date date) {
        if (date == null) {
            return null;
        }
        final Date day = SmData.dateOnly(date);
        for (SmData.YearDef y : company.years) {
            for (int p = 0; p < y.periods; p++) {
                if (!day.before(y.start[p]) && !day.after(y.end[p])) {
                    return new FiscalPeriod(y.open[p]);
                }
            }
        }
        return null;
    }
}
