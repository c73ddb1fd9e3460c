/*
 * Serves a read-only SData resource that lists the portlets a user may see, or returns one portlet
 * by key. handleRequest accepts only GET: a schema request gets the XSD file from the schema
 * directory, other special requests, service requests and other methods are rejected, and
 * everything else goes to doGet. doGet sends single-key requests to getEntry and all other
 * requests to getFeed, and both turn each Portlet into an entry through createEntryForThePortlet.
 * Portal-owned portlets are taken from the portal map without a rights check. Any other portlet is
 * found through the active application named by the first two characters of its ID, and must pass
 * PortletsService.getDisplayablePortlets.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.accpac.sm.ActiveApplication;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.FileSchema;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataKey;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PortletResourceKind implements a read-only portlet resource kind for the SData server.
 *
 */
public class PortletResourceKind implements ResourceKind {

    private final ApplicationContext       applicationContext;
    /**
     * Held as the concrete ResourceContextImpl because PortletsService and getAccpacProgram need
     * that type; the constructor's cast throws ClassCastException for any other ResourceContext.
     */
    private final ResourceContextImpl      resourceContext;
    private static final String PORTLET_RESOURCE_NAME            = "portlet";
    private static final String SYSTEM_DIRECTORY                 = "system";
    private static final String PORTLETKIND_SCHEMA_FILENAME      = "portletKind.xsd";

    private static final boolean HAS_SERVICE                    = false;

    private static final boolean CAN_POST                       = false;
    private static final boolean CAN_PUT                        = false;
    private static final boolean CAN_DELETE                     = false;

    /**
     * Portal portlets are loaded, and written into entries, under this fixed app ID and version
     * rather than those of an active application.
     */
    private static final String PORTAL_APP_PREFIX = "portal";
    private static final String PORTAL_APP_VERSION = "60a";

    /**
     * Built once in the constructor from the same two contexts, so its lookups use the same
     * program and session as this resource kind.
     */
    private PortletsService portletService;

    /**
     * Suppresses the unconfirmed-cast warning for the cast below, which throws ClassCastException
     * when handed a ResourceContext that is not a ResourceContextImpl.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "BC_UNCONFIRMED_CAST",
            justification = "throws on error")
    public PortletResourceKind(
                        final ApplicationContext applicationContext,
                        final ResourceContext resourceContext) {

        // Both contexts are required; a null fails here with IllegalArgumentException rather than
        // later inside PortletsService or a request.
        if (applicationContext == null || resourceContext == null) {
            throw new IllegalArgumentException ();
        }

        this.applicationContext = applicationContext;
        this.resourceContext = (ResourceContextImpl) resourceContext;

        // Must come after the fields are set, because it is handed the already cast resource
        // context.
        this.portletService = new PortletsService(applicationContext, this.resourceContext);
    }

    @Override
    public String getInstance() {
        // The instance string is the object's hash code in decimal, so a hash of 305419896 gives
        // "305419896".
        return Integer.valueOf(hashCode()).toString();
    }

    @Override
    public String getName() {
        // This name is also passed as the resource kind name to every Portlet.createElement call
        // below.
        return resourceContext.getResourceName();
    }

    /**
     * Handles GET requests and schema requests; any other method is rejected.
     */
    @Override
    public ResourceResponse handleRequest(
                                    final SDataRequest request,
                                    final AsyncStatusListener listener) {

        if (request == null) {
            throw new IllegalArgumentException();
        }

        // The checks run in a fixed order: a service URL is rejected as malformed before the HTTP
        // method is even looked at.
        if (request.isServiceRequest()) {
            throw new MalformedURLException("Request handler for the request is incorrect");
        }

        // Only GET passes this point; POST, PUT and DELETE all get
        // NotSupportedHttpMethodException.
        if (request.getMethod() != SDataRequest.SDataMethod.GET) {
            throw new NotSupportedHttpMethodException(
                    "The request cannot be executed via the specified HTTP method");
        }

        // The schema request is the only special request served; any other special request is
        // reported as a malformed URL.
        if (request.isSpecialRequest()) {
            if (request.isSchemaRequest()) {
                return new SchemaResponse(getSchema());
            }
            else {
                throw new MalformedURLException(
                        "The special request is not applicable to the specified resource");
            }
        }

        return doGet(request);
    }

    @Override
    public void shutdown() {
    }

    /**
     * Requires exactly one resource element in the path, so a path with a nested child element has
     * two and is rejected. A Single element yields one entry, or a 403 response when the user may
     * not see the portlet; any other element type yields the feed.
     */
    private ResourceResponse doGet (final SDataRequest request) {
        final List <ResourceElement> resourceElements = request.getResourceElements();
        assert resourceElements != null;
        if (resourceElements.size() != 1) {
            // the resource path may only contain a single element for this resource
            throw new MalformedURLException();
        }

        final ResourceElement resourceElement = resourceElements.get(0);
        assert resourceElement != null;

        final String authorizationToken = request.getAuthorizationToken();
        assert authorizationToken != null && !authorizationToken.isEmpty();

        // The user's language comes from the authorization token and is passed into every entry so
        // that each portlet element is built for that language.
        final String language = AuthenticatorImpl.getUserLanguage(authorizationToken);
        assert language != null && !language.isEmpty();

        if (resourceElement.getType() == ResourceElement.Type.Single) {
            final SDataResponseEntry entry =
                    getEntry (request, resourceElement.getKey(), language);

            // getEntry returns null when the user requests an ID for which they
            // do not have rights. Set the proper error code (403) in the response for that
            // case
            if (entry == null) {
                // The diagnosis is added to the request's diagnosis list, and the 403 response
                // returned below carries no entry.
                request.getSDataDiagnoses().add(
                        new SDataDiagnosis(
                                SDataDiagnosis.Severity.ERROR,
                                "",
                                "This User ID is not authorized"));

                // construct the response
               return new ResourceResponseImpl(403);
           }

            // response was good. return it
            return new ResourceResponseImpl(entry, HttpURLConnection.HTTP_OK);
        }
        else {
            final SDataResponseFeed feed = getFeed (request, language);

            // feeds only contain portlets the user may see, so no null check is needed
            // as for entries. Return it.
            return new ResourceResponseImpl (feed, HttpURLConnection.HTTP_OK);
        }
    }

    /**
     * Resolves schemaDirectory/system/portletKind.xsd through SDataHelper. A new FileSchema is
     * built on every call, which means once per entry when an inlined schema is requested for a
     * single entry.
     */
    private SDataSchema getSchema() {
        final String filename = SDataHelper.createFilePath(
                                                applicationContext.getSchemaDirectory(),
                                                SYSTEM_DIRECTORY,
                                                PORTLETKIND_SCHEMA_FILENAME);
        return new FileSchema(filename);
    }

    /**
     * Returns null only when the portlet exists but the user may not see it. A missing key throws
     * MalformedURLException, and every other miss throws NotFoundException.
     */
    private SDataResponseEntry getEntry (
                            final SDataRequest request,
                            final String key,
                            final String language) {

        if (key == null) {
            throw new MalformedURLException(
                    "The request URL is missing a resource selector");
        }

        // A composite key decodes into more than one part and cannot name a portlet, so anything
        // other than exactly one part is not found.
        final String[] keyArray = SDataKey.fromSDataForm (key);

        if (keyArray.length != 1) {
            throw new NotFoundException (
                    "The requested resource or property is not found");
        }

        // The ID is trimmed and lower-cased ASCII-wise before any lookup, so " AR1000 " is looked
        // up as "ar1000" in both the portal map and the application map.
        final String portletID = ASCIIComparer.toLowerCase(keyArray[0].trim());

        // 1. check if this portlet is owned by Portal. If so, just find and return it.
        //
        PortletMap portalPortletMap = PortletMap.loadMap(applicationContext,
                                                         PORTAL_APP_PREFIX,
                                                         PORTAL_APP_VERSION);
        if (portalPortletMap != null) {
           Portlet portlet =
                portalPortletMap.getPortlets().get(portletID);
           if (portlet != null) {

               // Portal portlets skip the rights check and are stamped with the portal app ID and
               // version.
               final SDataResponseEntry portalEntry =
                   createEntryForThePortlet(portlet,
                                            request.getServer().getServerURL(),
                                            PORTAL_APP_PREFIX,
                                            PORTAL_APP_VERSION,
                                            language,
                                            request.specifiesInlinedSchema());
               assert portalEntry != null;
               return portalEntry;

           }
        }

        // 2. Since this is not a Portal Id, retrieve the app ID based on portlet ID.
        //
        if (portletID.length() <= 2) {
            throw new NotFoundException ("The requested resource or property is not found");
        }
        final String appID = portletID.substring(0, 2);

        final Program program = resourceContext.getAccpacProgram();
        final ActiveApplication activeApp = program.getActiveApplications().get(appID);
        if (null == activeApp) {
            throw new NotFoundException ("The requested resource or property is not found");
        }

        // getPortletsForStartupApp gives null when the application did not start up or has no
        // portlet map, and that case ends in not found just like an empty map.
        final Map<String, Portlet> portletMap = portletService.getPortletsForStartupApp(activeApp);
        if ( (null == portletMap) || portletMap.isEmpty() ) {
            throw new NotFoundException ("The requested resource or property is not found");
        }

        final Portlet portlet = portletMap.get(portletID);
        if (null == portlet) {
            throw new NotFoundException ("The requested resource or property is not found");
        }

        final String appVersion = activeApp.getAppVersion();
        final boolean requesterIsTimecardUser = program.getSession().isTimecardUser();

        // 3.a . check if the Accpac portlet is accessible to user
        //
        final Map<String, Portlet> mapWithPortletToCheck = new HashMap<String, Portlet>();
        mapWithPortletToCheck.put(portletID, portlet);
        final List<Portlet> displayableCheckedPortlets = PortletsService.getDisplayablePortlets(
                                                                      program,
                                                                      appID,
                                                                      appVersion,
                                                                      mapWithPortletToCheck,
                                                                      requesterIsTimecardUser);

        // Null here is what doGet turns into the 403 response.
        if (null == displayableCheckedPortlets || displayableCheckedPortlets.isEmpty()) {
            // access to requested portlet is not allowed.
            return null;
        }

        // 3.b: must contain one element in this case
        assert (1 == displayableCheckedPortlets.size());

        // 4. Return the entry for the requested portlet
        //
        final SDataResponseEntry entry =
            createEntryForThePortlet(portlet,
                                     request.getServer().getServerURL(),
                                     activeApp.getAppID(),
                                     appVersion,
                                     language, request.specifiesInlinedSchema());
        assert entry != null;
        return entry;

    }

    /**
     * Lists the portal portlets first, then the portlets of each active application in the order
     * that getAccpacPortlets returns them. Entries are built without their own schema; when an
     * inlined schema is requested, it is attached once to the feed instead.
     */
    private SDataResponseFeed getFeed
    (final SDataRequest request, final String language) {

        final List <SDataResponseEntry> entries = new ArrayList <SDataResponseEntry> ();
        final String serverURL = request.getServer().getServerURL();

        // add the Portal portlets first
        final List<Portlet> portalPortlets = portletService.getPortalPortlets();
        for (final Portlet ppPortlet : portalPortlets) {
            final SDataResponseEntry portalEntry =
                    createEntryForThePortlet(
                        ppPortlet, serverURL, PORTAL_APP_PREFIX, PORTAL_APP_VERSION, language, false);
            assert portalEntry != null;
            entries.add(portalEntry);
        }

        // add portlets of accpac apps.
        final Map<ActiveApplication, List<Portlet>> accpacPortlets = portletService.getAccpacPortlets();
        for (final Map.Entry<ActiveApplication, List<Portlet>> mapEntry : accpacPortlets.entrySet()) {
            final ActiveApplication activeApp = mapEntry.getKey();
            final List<Portlet> portlets = mapEntry.getValue();
            for (final Portlet portlet : portlets) {
                final SDataResponseEntry entry = createEntryForThePortlet(portlet,
                                                                          serverURL,
                                                                          activeApp.getAppID(),
                                                                          activeApp.getAppVersion(),
                                                                          language,
                                                                          false);
                assert entry != null;
                entries.add(entry);
            }

        }

        // The two branches differ only in the schema argument, which is null unless an inlined
        // schema was requested.
        if (request.specifiesInlinedSchema()) {
            return new SDataResponseFeed (
                            entries,
                            null,
                            request.getResourceSetURL(),
                            request.getFullURL(),
                            getSchema(),
                            Category.collection,
                            false,
                            false);
        }
        else {
            return new SDataResponseFeed (
                            entries,
                            null,
                            request.getResourceSetURL(),
                            request.getFullURL(),
                            null,
                            Category.collection,
                            false,
                            false);
        }
    }

    /**
     * Builds the payload with Portlet.createElement and wraps it with a key and title. For portlet
     * ID "ar1000" the title is "portlet ar1000", and the key is the SData form of the one-part
     * array, which getEntry decodes back with SDataKey.fromSDataForm.
     */
    private SDataResponseEntry createEntryForThePortlet(final Portlet portlet,
                                                        final String serverURL,
                                                        final String appID,
                                                        final String appVer,
                                                        final String language,
                                                        final boolean isInlined) {
        final SDataResourceElement portletElement =
                portlet.createElement(PORTLET_RESOURCE_NAME, getName(), serverURL, appID, appVer, language);

        assert portletElement != null;

        final String portletID = portlet.getID();

        final String title = PORTLET_RESOURCE_NAME + " " + portletID;
        final String [] keyArray = {portletID};
        final String key = SDataKey.toSDataForm(keyArray);

        // Only single-entry responses pass true here; the feed always passes false and carries the
        // schema itself.
        if (isInlined) {
            return new SDataResponseEntry(
                    portletElement, key, null, false, null, getSchema(), title, Category.resource, false, false);
        }
        else {
            return new SDataResponseEntry(
                    portletElement, key, null, false, null, null, title, Category.resource, false, false);
        }
    }

}
