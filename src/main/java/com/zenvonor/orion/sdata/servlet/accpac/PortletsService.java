/*
 * Decides which portlets a user may see. Portal portlets come from one fixed portlet map, and each
 * started active application's portlets come from that application's map, filtered by the user's
 * rights and by the program's displayable icons. getAccpacPortlets walks the active applications,
 * getPortletsForStartupApp loads each map, and the static getDisplayablePortlets applies the
 * filters. getAuthorizedPortalPortlets flattens portal portlets and then application portlets into
 * PortalPortlet wrappers. isAccessToPortletAllowed runs the same single-ID check that the resource
 * kind uses, but returns false instead of throwing. Timecard users are limited to the apps and
 * portlet object IDs in the two fixed lists.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.accpac.sm.ActiveApplication;
import com.zenvonor.accpac.sm.Icon;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortletsService {

    private static final String PORTAL_APP_PREFIX = "portal";

    private static final String PORTAL_APP_VERSION = "60a";

    /**
     * Legacy object IDs of the portlets a timecard user may see, matched ignoring ASCII case.
     */
    private static final String[] TIMECARD_PORTLET_OBJECTIDS = { "PM2100", "CP2500", "UP2500" };

    /**
     * App IDs a timecard user may reach, matched ignoring ASCII case, so "pm" matches "PM".
     */
    private static final String[] TIMECARD_APPS = { "PM", "CP", "UP" };

    private final ApplicationContext applicationContext;

    private final ResourceContextImpl resourceContext;

    public PortletsService(final ApplicationContext applicationContext,
            final ResourceContextImpl resourceContext) {
        if (applicationContext == null) {
            throw new NullPointerException("The applicationContext is null");
        }

        if (resourceContext == null) {
            throw new NullPointerException("The resourceContext is null");
        }

        this.applicationContext = applicationContext;
        this.resourceContext = resourceContext;
    }

    /**
     * Portal portlets always come first, followed by each application's portlets in the insertion
     * order of the LinkedHashMap from getAccpacPortlets.
     */
    public List<PortalPortlet> getAuthorizedPortalPortlets() {

        final List<PortalPortlet> authorizedPortlets = new ArrayList<PortalPortlet>();
        final String portalAppID = PORTAL_APP_PREFIX;
        final String portalAppVersion = PORTAL_APP_VERSION;

        // always add core portal portlets first
        addPortalPortlet(portalAppID, portalAppVersion, getPortalPortlets(), authorizedPortlets);

        final Map<ActiveApplication, List<Portlet>> portletsMap = getAccpacPortlets();

        for (Map.Entry<ActiveApplication, List<Portlet>> mapEntry : portletsMap.entrySet()) {
            final ActiveApplication activeApp = mapEntry.getKey();
            addPortalPortlet(activeApp.getAppID(), activeApp.getAppVersion(), mapEntry.getValue(),
                    authorizedPortlets);
        }

        return authorizedPortlets;
    }

    /**
     * Returns a new list on every call, empty when no portal map loads, in the iteration order of
     * that map's values.
     */
    public List<Portlet> getPortalPortlets() {
        final List<Portlet> portlets = new ArrayList<Portlet>();

        final PortletMap portalPortletMap = PortletMap.loadMap(applicationContext,
                PORTAL_APP_PREFIX, PORTAL_APP_VERSION);
        if (portalPortletMap != null) {
            portlets.addAll(portalPortletMap.getPortlets().values());
        }

        return portlets;
    }

    /**
     * Applications whose startup failed, or that have no map, still get a key here with an empty
     * list, because getDisplayablePortlets returns an empty list for a null map. Only the timecard
     * filter leaves an application out entirely.
     */
    public Map<ActiveApplication, List<Portlet>> getAccpacPortlets() {
        final Map<ActiveApplication, List<Portlet>> portletsMap = new LinkedHashMap<ActiveApplication, List<Portlet>>();

        final Program program = resourceContext.getAccpacProgram();
        final Session session = program.getSession();
        final boolean requesterIsTimecardUser = session.isTimecardUser();

        for (ActiveApplication activeApp : program.getActiveApplications()) {
            final String activeAppID = activeApp.getAppID();

            // 1. skip non-timecard applications if the user is a timecard user.
            if (requesterIsTimecardUser && !isTimecardApp(activeAppID)) {
                continue;
            }

            final String activeAppVersion = activeApp.getAppVersion();

            // 2. Get the portlets for the active application
            final Map<String, Portlet> portletMap = getPortletsForStartupApp(activeApp);

            // 3. Return the portlets available to the user
            final List<Portlet> accpacPortlets = getDisplayablePortlets(program, activeAppID,
                    activeAppVersion, portletMap, requesterIsTimecardUser);

            portletsMap.put(activeApp, accpacPortlets);
        }

        return portletsMap;
    }

    private void addPortalPortlet(String appID, String appVersion,
            Collection<Portlet> accpacPortlets, List<PortalPortlet> portlets) {
        for (Portlet portlet : accpacPortlets) {
            PortalPortlet portalPortlet = new PortalPortlet(appID, appVersion, portlet);
            portlets.add(portalPortlet);
        }
    }

    /**
     * Null means the application did not start up or its portlet map could not be loaded, and
     * callers treat it the same as an empty map.
     */
    public Map<String, Portlet> getPortletsForStartupApp(final ActiveApplication activeApp) {
        assert activeApp != null;

        if (activeApp.isStartupOK()) {
            final PortletMap portletMap = PortletMap.loadMap(applicationContext, activeApp
                    .getAppID(), activeApp.getAppVersion());
            if (portletMap == null) {
                return null;
            }

            return portletMap.getPortlets();
        }

        return null;
    }

    /**
     * Never throws for a bad ID: null, blank, too short, an unknown app, a non-timecard app for a
     * timecard user, a missing portlet or a failed rights check all give false.
     */
    public boolean isAccessToPortletAllowed(final String rawPortletID) {
        if (null == rawPortletID) {
            return false;
        }

        final String lcTrimmedPortletID = ASCIIComparer.toLowerCase(rawPortletID.trim());
        if (lcTrimmedPortletID.isEmpty()) {
            return false;
        }

        // 1. check if this portlet is owned by Portal. If so, access is allowed.
        //
        final List<Portlet> portalPortlets = getPortalPortlets();
        for (final Portlet portlet : portalPortlets) {
            // Unlike the map lookup in the resource kind, this check compares against every portal
            // portlet's ID while ignoring case.
            if (ASCIIComparer.equalsIgnoreCase(lcTrimmedPortletID, portlet.getID())) {

                return true;
            }
        }

        // 2. Since this is not a Portal Id, retrieve the app ID based on portlet ID.
        if (lcTrimmedPortletID.length() <= 2) {
            return false;
        }

        final String appID = lcTrimmedPortletID.substring(0, 2);

        final Program program = resourceContext.getAccpacProgram();
        final ActiveApplication activeApp = program.getActiveApplications().get(appID);
        if (null == activeApp) {
            return false;
        }

        final Session session = program.getSession();
        final boolean requesterIsTimecardUser = session.isTimecardUser();
        // If the requester is a timecard user, make sure it is a timecard application.
        if (requesterIsTimecardUser && !isTimecardApp(appID)) {
            // access to requested portlet is not allowed.
            return false;
        }

        final Map<String, Portlet> portletMap = getPortletsForStartupApp(activeApp);
        if ((null == portletMap) || portletMap.isEmpty()) {
            return false;
        }

        final Portlet portletToCheck = portletMap.get(lcTrimmedPortletID);
        if (null == portletToCheck) {
            return false;
        }

        final String appVersion = activeApp.getAppVersion();

        // *** Check if Accpac portlet is accessible by user ***
        final Map<String, Portlet> mapWithPortletToCheck = new HashMap<String, Portlet>();
        mapWithPortletToCheck.put(lcTrimmedPortletID, portletToCheck);
        final List<Portlet> accessibleCheckedPortlets = getDisplayablePortlets(program, appID,
                appVersion, mapWithPortletToCheck, requesterIsTimecardUser);
        if ((null == accessibleCheckedPortlets) || accessibleCheckedPortlets.isEmpty()) {
            // access to requested portlet is not allowed.
            return false;
        }

        return true;
    }

    /**
     * An empty or null map returns an empty list without consulting the program. Otherwise the
     * result follows the order of program.getDisplayableIcons, not the map's order, and IDs it
     * returns that are not in the map are dropped.
     */
    public static List<Portlet> getDisplayablePortlets(final Program program,
            final String appID, final String appVersion, Map<String, Portlet> portletMap,
            final boolean requesterIsTimecardUser) {
        if (program == null) {
            throw new NullPointerException("The program is null");
        }

        final List<Portlet> portlets = new ArrayList<Portlet>();
        if ((null == portletMap) || portletMap.isEmpty()) {
            return portlets;
        }

        // 1. Get all accessible portlets for user
        final List<Icon> accessibleIcons = new ArrayList<Icon>();

        for (Portlet portlet : portletMap.values()) {
            // A portlet is skipped when a timecard user asks for one whose legacy object ID is not
            // on the timecard list, or when the program denies access to it.
            if ((requesterIsTimecardUser && !isTimecardPortlet(portlet.getLegacyObjectID()))
                    || !portlet.isAccessible(program)) {
                continue;
            }

            Icon icon = new Icon(portlet.getID(), portlet.getLegacyObjectID());
            accessibleIcons.add(icon);
        }

        // 2. Get displayable portlet ids
        final List<String> displayableIcons = program.getDisplayableIcons(appID, appVersion,
                accessibleIcons);

        // 3. Get the portlets for the displayable portlets ids
        for (int i = 0; i < displayableIcons.size(); i++) {
            // IDs are lower-cased before lookup, so an icon returned as "AR1000" finds the key
            // "ar1000".
            final String iconID = ASCIIComparer.toLowerCase(displayableIcons.get(i));
            final Portlet portlet = portletMap.get(iconID);

            if (portlet != null) {
                portlets.add(portlet);
            }

        }

        return portlets;

    }

    private static boolean isTimecardApp(final String activeAppID) {
        return itemIsInTheArray(activeAppID, TIMECARD_APPS);
    }

    private static boolean isTimecardPortlet(final String objectID) {
        return itemIsInTheArray(objectID, TIMECARD_PORTLET_OBJECTIDS);
    }

    /**
     * A null item is never found; every other item is compared against each element ignoring ASCII
     * case.
     */
    private static boolean itemIsInTheArray(final String item, final String[] theArray) {
        if (item != null) {
            for (int i = 0; i < theArray.length; i++) {
                if (ASCIIComparer.equalsIgnoreCase(item, theArray[i])) {
                    return true;
                }
            }
        }

        return false;
    }
}
