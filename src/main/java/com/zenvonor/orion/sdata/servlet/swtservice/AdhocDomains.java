/*
 * Lists the ad hoc query domain IDs a program may use. On the first getDomains call, loadDomains
 * keeps each of four fixed domains whose two-letter application prefix matches an active
 * application, and caches that list in availableDomains for the life of the instance. Every
 * getDomains call then checks the cached domains against the program's permissions again and
 * returns the IDs that pass, in candidate order.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.ActiveApplication;
import com.zenvonor.accpac.sm.ActiveApplications;
import com.zenvonor.accpac.sm.Program;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdhocDomains {

    private static final Logger logger = LoggerFactory.getLogger(AdhocDomains.class);

    /**
     * Pairs a domain ID with the security resource that must be permitted before the domain is
     * offered.
     */
    private static class DomainResource {
        private final String domainID;
        private final String domainResource;

        DomainResource(String id, String res) {
            domainID = id;
            domainResource = res;
        }

        String getDomainID() {
            return domainID;
        }

        /**
         * The application is the first two characters of the ID, so "GL002" maps to "GL".
         */
        String getAppID() {
            return domainID.substring(0,2);
        }

        boolean checkPermissions(Program program) {
            logger.trace("check permission " + domainResource);
            if (program.isPermitted(domainResource)) {
                logger.trace("permitted: " + domainResource);
                return true;
            }

            logger.trace("not permitted: " + domainResource);
            return false;
        }

    } // class DomainResource

    private final ArrayList<DomainResource> availableDomains = new ArrayList<DomainResource>();
    /**
     * Set once loadDomains has run, so the active-application check happens once per instance even
     * if later calls pass another program.
     */
    private boolean isSetUp = false;

    private void loadDomains(Program program) {

        if (isSetUp) {
            return;
        }

        ArrayList<DomainResource> allDomains = new ArrayList<DomainResource>();
        allDomains.add(new DomainResource("AR001","ARADHOCQRY"));
        allDomains.add(new DomainResource("AP001","APADHOCQRY"));
        // Both GL domains share one resource, so permission on it grants or refuses them together.
        allDomains.add(new DomainResource("GL001","GLADHOCQRY"));
        allDomains.add(new DomainResource("GL002","GLADHOCQRY"));

        ActiveApplications activeApplications = program.getActiveApplications();
        for (DomainResource dr : allDomains) {
            for (ActiveApplication app : activeApplications) {
                if (app.getAppID().equals(dr.getAppID())) {
                    logger.trace("application active, add to list: " + dr.getDomainID());
                    availableDomains.add(dr);
                }
            }
        }

        isSetUp = true;
    }

    public String[] getDomains(Program program) {

        loadDomains(program);

        ArrayList<String> available = new ArrayList<String>();
        for (DomainResource domain : availableDomains) {
            if (domain.checkPermissions(program)) {
                String domainID = domain.getDomainID();
                logger.trace("domain id is available:  " + domainID);
                available.add(domainID);
            }
        }

        String[] result = new String[available.size()];
        return available.toArray(result);
    }
}
