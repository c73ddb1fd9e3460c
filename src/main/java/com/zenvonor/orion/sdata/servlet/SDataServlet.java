/*
 * Serves SData REST calls over HTTP by sending GET, PUT, DELETE and POST to one doRequest path.
 * That path builds an SDataRequest and, when no application is named, returns a feed of
 * application names. Otherwise it authenticates through the application's provider, then handles
 * the request either directly or through the AsyncRequestManager, and writes the result. Each
 * known exception becomes an HTTP status plus a diagnosis. Providers are created lazily and cached
 * in providerMap, which servletContext also exposes, so init must run before any request and
 * destroy shuts the providers down.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.accpac.ApplicationContext;
import com.zenvonor.swt.common.SDataCode;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The SData servlet
 *
 */
public final class SDataServlet extends HttpServlet implements AsyncRequestHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SDataServlet.class);
    private static final long serialVersionUID = 4501636153526244199L;
    /**
     * Built in init over providerMap and published as a servlet context attribute under its
     * class's canonical name so other code can look it up.
     */
    private transient SDataServletContext     servletContext           = null;
    /**
     * Keyed by lower-case ASCII application name; getProvider fills it on first use and
     * putIfAbsent keeps one provider per name even under concurrent requests.
     */
    private final ConcurrentMap<String, SDataProvider> providerMap = new ConcurrentHashMap<String, SDataProvider>();

    /**
     * Given this servlet twice in init; this servlet implements AsyncRequestHandler, and
     * handleAsyncRequest is that side of the contract.
     */
    @SuppressWarnings(value = "SE_TRANSIENT_FIELD_NOT_RESTORED", justification = "we are not serialising anyway")
    private transient AsyncRequestManager     asyncRequestManager;
    /**
     * getProvider and getListOfApplications both depend on this being set, so it is assigned in
     * init before any provider lookup.
     */
    private transient SDataProviderFactory providerFactory;
    @SuppressWarnings(value = "SE_TRANSIENT_FIELD_NOT_RESTORED", justification = "we are not serialising anyway")
    private final transient LanguageResource          languageResource         = LanguageResource.getInstance();
    @SuppressWarnings(value = "SE_TRANSIENT_FIELD_NOT_RESTORED", justification = "we are not serialising anyway")
    private final transient PortletResource           portletResource          = PortletResource.getInstance();
    @SuppressWarnings(value = "SE_TRANSIENT_FIELD_NOT_RESTORED", justification = "we are not serialising anyway")
    private final transient PortletCategoriesResource portletCategoriesResource = PortletCategoriesResource.getInstance();

    /**
     * The initializer
     */
    public void init()
    {
        // create an asynchronous request manager
        asyncRequestManager = new AsyncRequestManager(this, this);

        // create the ApplicationContext for the servlet
        servletContext = new SDataServletContext(getServletContext(), providerMap);

        // publish this context so other parts of the application can use it
        getServletContext().setAttribute(servletContext.getClass().getCanonicalName(), servletContext);

        // create the provider factory
        providerFactory = new SDataProviderFactory(servletContext);

        // initialise the system resources that are based on SData resources
        languageResource.initialize(getProvider(ASCIIComparer.toLowerCase("swtService")));
        // Each getProvider call creates and caches a provider on first use, which is why
        // providerFactory must already exist; the second swtService lookup on the next line finds
        // the cached entry and creates nothing new.
        portletResource.initialize(getProvider(ASCIIComparer.toLowerCase("sageERP")), "portlets");
        portletCategoriesResource.initialize(getProvider(ASCIIComparer.toLowerCase("swtService")), "PortletCategories");

        // remove all the old exported files
        removeExportFiles();

        LOGGER.trace("The SData servlet has been initialised");
    }

    /**
     * The terminator
     */
    @SuppressWarnings(value = "MTIA_SUSPECT_SERVLET_INSTANCE_FIELD", justification = "invalid analysis")
    @Override
    public void destroy()
    {
        LOGGER.trace("The SData servlet is being shut down");

        // Only init assigns this field, so it stays null if destroy runs without init having run.
        if (asyncRequestManager != null)
        {
            asyncRequestManager.shutdown();
        }

        // shutdown all the SData providers (and therefore all the registered resource kinds)
        for (SDataProvider p : providerMap.values())
        {
            // Covers every provider that getProvider cached during the servlet's life, including
            // those created in init.
            p.shutdown();
        }

        // null things out for gc help
        providerFactory = null;
        // servletContext holds an unmodifiable view of this same map, so clearing here also
        // empties what that context reports.
        providerMap.clear();
    }

    /**
     * Handle GET requests
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doRequest(request, response);
    }

    /**
     * Handle PUT requests
     * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doRequest(req, resp);
    }

    /**
     * Handles a DELETE request
     * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doRequest(req, resp);
    }

    /**
     * POST requests contain DELETE or PUT calls as {@code X-HTTP-Method-Override} headers
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Lets a client that can only POST ask for DELETE or PUT; the comparison ignores case, so
        // "delete" also routes to doDelete.
        String method = req.getHeader("X-HTTP-Method-Override");
        if (method != null)
        {
            if (method.equalsIgnoreCase(SDataRequest.SDataMethod.DELETE.toString()))
            {
                doDelete(req, resp);
                return;
            }
            if (method.equalsIgnoreCase(SDataRequest.SDataMethod.PUT.toString()))
            {
                doPut(req, resp);
                return;
            }
        }
        // Reached with no override header or any other value, such as PATCH, and handled as an
        // ordinary POST.
        doRequest(req, resp);
    }

    /**
     * The main REST-call method
     *
     * @param request the client request
     * @param response the response to the user
     */
    private void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Created before the try so that every catch block can still add its diagnosis and write
        // the collected set to the response.
        SDataDiagnoses sdataDiagnoses = new SDataDiagnoses();
        try
        {
            // create a new SData request using the servlet request and the contexts, then trace that and whether a session id was sent
            SDataRequest dataRequest = new SDataRequestImpl(request, getServletContext(), servletContext, sdataDiagnoses);
            LOGGER.debug("Request " + dataRequest.toString());
            // Logs only whether the session header is present, never its value.
            LOGGER.debug("HTTP Header X-SAGE-SDATA-ACCPAC-SESSION-ID present: " + (request.getHeader("X-SAGE-SDATA-ACCPAC-SESSION-ID") != null));

            ResourceResponse resourceResponse;

            // A request without an application name gets the list of applications rather than a
            // resource.
            if (dataRequest.hasApplication())
            {
                SDataProvider provider = getProvider(dataRequest.getApplicationName());

                // authenticatorDataset passes null when the request names no dataset or names the
                // default one.
                Authenticator authenticator = provider.getAuthenticator(request, authenticatorDataset(dataRequest), response);

                // The token is stored on the request so handleRequest can read it later; the cast
                // holds because dataRequest was built as an SDataRequestImpl above.
                String token = authenticator.getApplicationAuthenticationToken();
                ((SDataRequestImpl)dataRequest).setAuthorizationToken(token);

                // now it is possible to create the request and handle it
                if (dataRequest.isAsyncRequest())
                {
                    // The token is also passed separately here; handleAsyncRequest asserts it
                    // matches the one stored on the request.
                    resourceResponse = asyncRequestManager.handleRequest(dataRequest, token);
                }
                else
                {
                    resourceResponse = handleSyncRequest(dataRequest);
                }
            }
            else
            {
                resourceResponse = getListOfApplications(dataRequest);
            }

            // Cache-Control is set only when non-null and non-empty, and before addToResponse
            // writes the body, because headers set after a response is committed have no effect.
            String cacheControl = resourceResponse.getCacheControl();
            if (null != cacheControl && !cacheControl.isEmpty())
            {
                response.setHeader("Cache-Control", cacheControl);
                LOGGER.debug("set cache-control: " + cacheControl);
            }

            // create XML content in the response
            resourceResponse.addToResponse(response, dataRequest.getResourcesURL(), dataRequest.getFullURL(), sdataDiagnoses);
            LOGGER.debug("Normal response " + resourceResponse.getResponseCode() + " " + resourceResponse.toString() + " for Request " + dataRequest.getFullURL());
        }
        catch (UnauthorizedException e)
        {
            // UNAUTHORIZED - 401
            SDataHelper.sdataLog(LOGGER, e);
            // Sends a Basic authentication challenge along with the 401 status.
            setUnauthorizedResponse(request, response);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, "", e.getMessage()));
        }
        catch (ForbiddenException e)
        {
            // FORBIDDEN - 403
            SDataHelper.sdataLog(LOGGER, e);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, "", e.getMessage()));
        }
        catch (ResourceKindNotFoundException e)
        {
            // RESOURCE NOT FOUND - 404
            SDataHelper.sdataLog(LOGGER, e);
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.ResourceKindNotFound,
                                                                               e.getMessage()));
        }
        catch (NotFoundException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            // Covers a null checkOut in handleRequest, which becomes a 404 with the same
            // ResourceKindNotFound code as a missing resource kind.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.ResourceKindNotFound,
                                                                               e.getMessage()));
        }
        catch (NotSupportedHttpMethodException e)
        {
	        SDataHelper.sdataLog(LOGGER, e);
	        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	        sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.BadUrlSyntax,
	                                                                           e.getMessage()));
        }
        catch (MalformedPayloadException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            // With neither message nor cause, null is passed instead of a new diagnosis, so only
            // the diagnoses already collected are written.
            if (e.getMessage() == null && e.getCause() == null)
            {
                sendDiagnosesResponse(response, sdataDiagnoses, null);
            }
            else
            {
                sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.BadUrlSyntax,
                                                                                   e.getMessage()));
            }
        }
        catch (MalformedURLException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.BadUrlSyntax,
                                                                               e.getMessage()));
        }
        catch (JDBCResourceConflictException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            // A JDBC resource conflict maps to 409, while the SQL error below maps to 400.
            response.setStatus(HttpServletResponse.SC_CONFLICT);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.BadUrlSyntax,
                                                                               e.getMessage()));
            return;
        }
        catch (JDBCResourceKindSQLException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.BadUrlSyntax,
                                                                               e.getMessage()));
            return;
        }
        catch (NoRecordsAffectedException e)
        {
            SDataHelper.sdataLog(LOGGER, e);
            // An update or delete that touched no record is reported as 404.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, SDataCode.BadUrlSyntax,
                                                                               e.getMessage()));
            return;
        }
        catch (RuntimeException e)
        {
            // Reached only by runtime exceptions that no earlier clause matched, because Java
            // tries catch clauses in order and the specific ones come first.
            SDataHelper.sdataLog(LOGGER, e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            if (e.getMessage() == null && e.getCause() == null)
            {
                sendDiagnosesResponse(response, sdataDiagnoses, null);
            }
            else
            {
                sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, "", e.getMessage()));
            }
        }
        catch (Throwable t)
        {
            // Catches whatever is left, including Errors and checked exceptions such as an
            // IOException from writing the response.
            SDataHelper.sdataLog(LOGGER, t);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            sendDiagnosesResponse(response, sdataDiagnoses, new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, "", t.getMessage()));
        }
    }

    /**
     * The dataset string to pass to the authenticator
     * @param dataRequest current request
     * @return Dataset string
     */
    private static String authenticatorDataset(SDataRequest dataRequest)
    {
        // Example: a request naming a non-default dataset passes that name on, while one naming
        // the default dataset, or none, gives null.
        return dataRequest.hasDataset() && !dataRequest.hasDefaultDataset() ? dataRequest.getDataSet() : null;
    }

    /**
     * Create a feed containing all the possible legal providers (or application names)
     * @param request current request
     * @return feed
     */
    private ResourceResponse getListOfApplications(SDataRequest request)
    {
        // create a feed containing all the application names and the 1 category in the feed
        String idBase = request.getFullURL() + '/';

        // Example: a full URL ending in "/sdata" with an application "app1" gives the entry id
        // ".../sdata/app1" and the description "The app1 SData Application".
        List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();
        for (String name : providerFactory.getApplicationNames())
        {
            list.add(applicationEntry(idBase, name, "The " + name + " SData Application"));
        }

        // The feed carries the request's full URL and the provider category, with null for the
        // other arguments.
        SDataResponseFeed feed = new SDataResponseFeed(list, null, null, request.getFullURL(), null, Category.provider);
        return new ResourceResponseImpl(feed, HttpServletResponse.SC_OK);
    }

    /**
     * Entry factory helper method
     * @param idBase
     * @param name
     * @param description
     * @return complete entry
     */
    private static SDataResponseEntry applicationEntry(String idBase, String name, String description)
    {
        // The same description string is passed for both text parameters of the intermediate
        // entry, which is tagged with the application category.
        return SDataResponseEntry.newIntermediateEntry(Category.application, idBase + name, description, description);
    }

    /**
     * Top level handler for unauthorised requests
     * @param request
     * @param response
     */
    private void setUnauthorizedResponse(HttpServletRequest request, HttpServletResponse response)
    {
        // The Basic realm challenge asks the client to resend the request with credentials.
        response.setHeader("WWW-Authenticate", "Basic realm=\"SageERP\"");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * Handler for a synchronous request
     * @param sDataRequest
     *            - request
     * @return response
     */
    private ResourceResponse handleSyncRequest(SDataRequest sDataRequest)
    {
        // Synchronous work has no status listener, so null is passed through to the resource kind.
        return handleRequest(sDataRequest, null);
    }

    /**
     * Handler for an asynchronous request
     * @see com.zenvonor.orion.sdata.servlet.AsyncRequestHandler#handleAsyncRequest(com.zenvonor.orion.sdata.servlet.SDataRequest, java.lang.String,
     *      com.zenvonor.orion.sdata.servlet.AsyncStatusListener)
     */
    @Override
    public ResourceResponse handleAsyncRequest(SDataRequest sDataRequest, String authToken, AsyncStatusListener statusListener)
            throws Exception
    {
        // Checked only when assertions are enabled.
        assert (authToken.equals(sDataRequest.getAuthorizationToken()));
        return handleRequest(sDataRequest, statusListener);
    }

    /**
     * Handler for a sync and async requests
     */
    private ResourceResponse handleRequest(SDataRequest sDataRequest, AsyncStatusListener statusListener)
    {
        String authorizationToken = sDataRequest.getAuthorizationToken();

        // The pool comes from the application's provider and is chosen using the request and its
        // authorization token.
        ResourceKindPool pool = getProvider(sDataRequest.getApplicationName()).getPool(sDataRequest, authorizationToken);
        if (pool == null)
        {
            throw new RuntimeException("Unable to get pool");
        }
        // A resource kind is checked out per request and must be checked back in whether the
        // handler succeeds or throws.
        ResourceKind resource = pool.checkOut(sDataRequest, authorizationToken);
        if (resource == null)
        {
            throw new NotFoundException(String.format("Resource kind %s does not exist", sDataRequest.getResourceKindName()));
        }
        ResourceResponse response;
        try
        {
            response = resource.handleRequest(sDataRequest, statusListener);
            // On success the resource goes back to the pool with its response and a null error.
            pool.checkIn(resource, sDataRequest, response, null);
        }
        catch (RuntimeException e)
        {
            // On a runtime exception the resource is returned with the error and no response, then
            // the exception is rethrown so doRequest maps it to a status.
            pool.checkIn(resource, sDataRequest, null, e);
            throw e;
        }
        return response;
    }

    /**
     * Add the diagnosis to the diagnoses and write them to the response
     * @param response
     * @param sdataDiagnoses
     * @param dataDiagnosis
     */
    private void sendDiagnosesResponse(HttpServletResponse response, SDataDiagnoses sdataDiagnoses, SDataDiagnosis dataDiagnosis)
    {
        // The new diagnosis is added last, after any collected earlier, and then the whole set is
        // written.
        sdataDiagnoses.add(dataDiagnosis);
        sdataDiagnoses.addToResponse(response);
    }

    /**
     * Get the SData provider for an application
     * @param applicationName must be an ASCII string
     * @return provider
     */
    @SuppressWarnings(value = "MSF_MUTABLE_SERVLET_FIELD", justification = "invalid analysis")
    private SDataProvider getProvider(String applicationName)
    {
        // Both checks run only with assertions enabled and require a lower-case ASCII name;
        // "SageERP" would fail, so callers pass names through ASCIIComparer.toLowerCase.
        assert ASCIIComparer.isASCII(applicationName);
        assert applicationName.equals(ASCIIComparer.toLowerCase(applicationName));

        SDataProvider provider = providerMap.get(applicationName);
        if (provider == null)
        {
            // Two threads can both get null above and both create a provider here; putIfAbsent
            // stores only the first.
            provider = providerFactory.createSDataProvider(applicationName);
            SDataProvider oldProvider = providerMap.putIfAbsent(applicationName, provider);
            if (oldProvider != null)
            {
                // The thread that loses the race drops its own provider and uses the stored one,
                // so both callers share one instance.
                provider = oldProvider;
            }
        }
        return provider;
    }

    /**
     * Used to delete all the exports files when the servlet starts
     */
    @SuppressWarnings(value = "RV_RETURN_VALUE_IGNORED_BAD_PRACTICE", justification = "ignorning the return value on the delete call. If the file cannot be deleted then we will attempt to delete the next time the server starts")
    private void removeExportFiles()
    {
        // The export directory is taken from an ApplicationContext built with an empty string.
        String exportFolder = new ApplicationContext(servletContext, "").getExportDirectory();
        File directory = new File(exportFolder);
        if (directory.exists())
        {
            // listFiles returns null when the path is not a directory or cannot be read, hence the
            // check below.
            File[] files = directory.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    // The return value is ignored, so a file that cannot be deleted, such as a
                    // non-empty subdirectory, stays until a later start.
                    file.delete();
                }
            }
        }
    }
}
