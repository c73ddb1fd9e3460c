/*
 * Plugs the SWT services into the SData servlet by giving each request an AuthenticatorImpl and a
 * resource kind pool. getPool picks between two finders: a request naming a dataset other than the
 * default one uses PoolFinderImpl, and all other requests use SystemPoolFinder, both looked up by
 * the auth token. initialize and shutdown only log at trace level, and getResourceKindInfo returns
 * null.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.Authenticator;
import com.zenvonor.orion.sdata.servlet.PoolFinder;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.SDataProvider;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceKindInfo;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;
import com.zenvonor.orion.sdata.servlet.accpac.AuthenticatorImpl;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Swt SData Provider.
 */
public final class Provider implements SDataProvider {

    private static final Logger logger = LoggerFactory.getLogger(Provider.class);

    private final PoolFinder poolFinder;
    private final PoolFinder systemPoolFinder;

    /**
     * The name argument is accepted but not stored; both finders are built once here from the
     * servlet context.
     */
    public Provider(
            final SDataServletContext servletContext,
            final String name) {
        poolFinder = new PoolFinderImpl(servletContext);
        systemPoolFinder = new SystemPoolFinder(servletContext);
    }

    @Override
    public Authenticator getAuthenticator(
            HttpServletRequest request,
            String dataset,
            HttpServletResponse response) {
        return new AuthenticatorImpl(request, dataset, response);
    }

    @Override
    public ResourceKindPool getPool(
            final SDataRequest request,
            final String authToken) {
        // Example: a request for a named company dataset uses poolFinder, while a request with no
        // dataset or with the default dataset falls back to systemPoolFinder.
        if (request.hasDataset() && !request.hasDefaultDataset()) {
            return poolFinder.getPool(authToken);
        } else {
            return systemPoolFinder.getPool(authToken);
        }
    }

    @Override
    public Collection<SDataResourceKindInfo> getResourceKindInfo() {
        return null;
    }

    @Override
    public void shutdown() {
        logger.trace("The Swt Services SData Provder is being shut down");
    }

    @Override
    public void initialize() {
        logger.trace("The Swt Services SData Provider is being initialized");
    }
}
