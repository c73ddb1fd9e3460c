package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.Authenticator;
import com.zenvonor.orion.sdata.servlet.PoolFinder;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.SDataProvider;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceKindInfo;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;
import com.zenvonor.orion.sdata.servlet.UnauthorizedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides configuration data and pools for the SData servlet to service REST requests.
 * Contains pools of Resource Kind factories.
 *
 */
public final class Provider implements SDataProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger (Provider.class);

    private static final long serialVersionUID = 2203004899643138166L;

    private final ApplicationContext context;

    private final PoolFinder applicationPoolFinder;
    private final PoolFinder systemPoolFinder;
    private final Collection <Authenticator> authenticators =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap <Authenticator, Boolean> ()));

    /**
     * Constructs a new Provider for the Sage Accpac application defined by the application
     * name.
     * @param servletContext servlet context
     * @param applicationName application name
     */
    public Provider(
            final SDataServletContext servletContext,
            final String applicationName) {

        this.context = new ApplicationContext(servletContext, applicationName);
        applicationPoolFinder = new PoolFinderImpl(context);
        systemPoolFinder = new SystemPoolFinder(context);
    }

    /**
     * Gets the Authenticator interface for the specified request.
     * @param request HTTP request
     * @param datasetName name of the dataset
     * @param response HTTP response
     * @return Authenticator for the specified HTTP request and response
     */
    @Override
    public Authenticator getAuthenticator(
                                final HttpServletRequest request,
                                final String datasetName,
                                final HttpServletResponse response) {
        final Authenticator result = new AuthenticatorImpl(request, datasetName, response);
        // Every authenticator handed out is held weakly so that shutdown can dispose of the
        // Programs behind the tokens of those still in use; one no longer referenced is let go.
        authenticators.add(result);
        return result;
    }

    /**
     * @return a list of the resource kind entries retrieved from the application and
     * system pool finders' resource kind pools.
     */
    @Override
    public List<SDataResourceKindInfo> getResourceKindInfo()
    {
        List<SDataResourceKindInfo> list = new ArrayList<SDataResourceKindInfo>();
        addPoolFinderListToList(applicationPoolFinder, list);
        addPoolFinderListToList(systemPoolFinder, list);
        return list;
    }

    private void addPoolFinderListToList(
            final PoolFinder finder,
            final List<SDataResourceKindInfo> list)
    {
        final List <ResourceKindPool> poolList = finder.getPoolList();

        if (poolList != null) {
            for (final ResourceKindPool pool : poolList) {
                Collection<SDataResourceKindInfo> c = pool.getResourceKindInfo();
                if (c != null) {
                    list.addAll(c);
                }
            }
        }
    }

    /**
     * Gets a Resource Kind pool for the given authentication token. Requests naming a
     * non-default dataset use the application pools, all others the system pools.
     * @param request SData request
     * @param authToken authentication token
     * @return the Resource Kind pool for the given token
     */
    @Override
    public ResourceKindPool getPool(SDataRequest request, final String authToken) {
        // Only a request that names a non-default dataset goes to the application pools; no
        // dataset or the default dataset goes to the system pools.
        PoolFinder finder =
            (request.hasDataset() && !request.hasDefaultDataset()) ? 
                applicationPoolFinder : systemPoolFinder;
        return finder.getPool(authToken);
    }

    /**
     * Shuts down the provider. Closes pools and disposes of Programs.
     */
    @Override
    public void shutdown() {
        LOGGER.trace("The Sage Accpac SData Provider is being shut down");

        // CRM sessions, then both pool finders, then any Programs left on authenticators are shut
        // down in that order.
        CRMSessionMap.shutdown();

        systemPoolFinder.shutdown();
        applicationPoolFinder.shutdown();

        shutdownAuthenticatorPrograms();
    }

    private void shutdownAuthenticatorPrograms() {
        // A set removes duplicates so a Program shared by several tokens is disposed of once.
        final Set<Program> programs = new HashSet<Program>();

        final Collection<Authenticator> snapshot;
        synchronized (authenticators) {
            snapshot = new ArrayList<Authenticator>(authenticators);
        }
        for (final Authenticator authenticator : snapshot) {
            try {
                // An authenticator whose token is no longer valid is skipped; shutdown continues
                // for the others.
                final String token = authenticator.getApplicationAuthenticationToken();
                if (token != null) {
                    final Program program = AuthenticatorImpl.getProgramFromToken(token);
                    if (program != null) {
                        programs.add(program);
                    }
                }
            } catch (final UnauthorizedException e) {
               // we're shutting down.  no need to act
            }
        }

        for (final Program program : programs) {
            try {
                // The session is captured before the program is disposed and is disposed right
                // after it. A NullPointerException here skips only this program.
                final Session s = program.getSession();
                program.dispose();
                s.dispose();
            } catch (final NullPointerException e) {
               // we're shutting down.  no need to act
            }
        }
    }

    /**
     * Initializes the provider.
     */
    @Override
    public void initialize() {
        LOGGER.trace("The Sage Accpac SData Provider is being initialized");
    }
}
