/*
 * Serves system requests. Each instance builds one SystemApplicationContext and one
 * SystemResourcePool around it, and every getPool call returns that same pool whatever the request
 * or token.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.accpac.AuthenticatorImpl;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemProvider implements SDataProvider {

    private final SystemApplicationContext context;
    private final ResourceKindPool pool;

    public SystemProvider(SDataServletContext servletContext, String name) {
        context = new SystemApplicationContext(servletContext);
        pool = new SystemResourcePool(context);
    }

    @Override
    public Authenticator getAuthenticator(final HttpServletRequest request, final String dataset,
                                          final HttpServletResponse response) {
        // Each call builds a new authenticator from the request, dataset and response, so no
        // authenticator state carries over between requests.
        return new AuthenticatorImpl(request, dataset, response);
    }

    @Override
    public ResourceKindPool getPool(final SDataRequest request, final String authToken) {
        return pool;
    }

    @Override
    public Collection<SDataResourceKindInfo> getResourceKindInfo() {
        return null;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void initialize() {

    }
}
