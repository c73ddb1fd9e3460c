/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The system database followed by its companies.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Organizations implements Iterable<Organization> {
    private final List<Organization> list = new ArrayList<Organization>();

    Organizations(SmData data) {
        list.add(new Organization(data.systemID, data.systemName, data.systemID, Organization.OrganizationType.SYSTEM));
        for (SmData.CompanyDef c : data.companies.values()) {
            list.add(new Organization(c.id, c.name, data.systemID, Organization.OrganizationType.COMPANY));
        }
    }

    public int getCount() {
        return list.size();
    }

    public Organization get(int index) {
        return list.get(index);
    }

    @Override
    public Iterator<Organization> iterator() {
        return Collections.unmodifiableList(list).iterator();
    }
}
