/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The applications active in a company, in the order of the data file.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActiveApplications implements Iterable<ActiveApplication> {
    private final List<ActiveApplication> list = new ArrayList<ActiveApplication>();

    ActiveApplications(SmData.CompanyDef company) {
        for (SmData.AppDef a : company.apps) {
            list.add(new ActiveApplication(a));
        }
    }

    public int getCount() {
        return list.size();
    }

    public ActiveApplication get(int index) {
        return list.get(index);
    }

    /** The application of that ID, or null when it is not active. */
    public ActiveApplication get(String appID) {
        for (ActiveApplication a : list) {
            if (ASCIIComparer.equalsIgnoreCase(a.getAppID(), appID)) {
                return a;
            }
        }
        return null;
    }

    @Override
    public Iterator<ActiveApplication> iterator() {
        return Collections.unmodifiableList(list).iterator();
    }
}
