package com.zenvonor.orion.sdata.servlet;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface that provides system integration support for SData requests.
 */
public interface SDataProvider
{

    /** Initializes the connection provider and connectivity pools. */
    void initialize();

    /** Shuts down the connection provider and connectivity pools. */
    void shutdown();

    /**
     * return the pool of connections for the given request.
     * @param request SData request
     * @param resourceKindName resource kind name
     * @return resource kind pool.
     */
    ResourceKindPool getPool(SDataRequest request, String resourceKindName);

    /**
     * return all available resource kinds in this application.
     * @return resource kinds availableing
     */
    Collection<SDataResourceKindInfo> getResourceKindInfo();

    /**
     * return an authenticator to be used for this request or null
     * if no authentication is to be done.
     * @param request http servlet request(!)
     * @param resourceKindName resource kind name
     * @param response http servlet responce(!)
     * @return Authenticator
     */
    Authenticator getAuthenticator(HttpServletRequest request, String resourceKindName, HttpServletResponse response);
}
