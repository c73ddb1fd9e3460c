package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.servlet.ResourceKindNotFoundException;
import com.zenvonor.orion.sdata.servlet.SDataRequestImpl;

/**
 * This class is used as a bridge between sdata request handler and Accpac portal; 
 * and creates an layer of accpac-specific portlet instances.
 * This class is responsible for interpreting the given sdataRequest and extracting 
 * the accpac-specific information from the full sdata context path. In other words,
 * it determines and creates the application/resource context and locates the particular
 * resource service. For example, given a request such as:
 * sdata/{sdata_context}/sageerp/catalog/items/ref/mobile, this method creates an
 * Accpac-specific resource service under the sdata_context/sageerp/ application path.
 */
public class AccpacPortalBridgeUtil  {

    //
    // The default sageerp application directory name
    //
    private static final String SAGE_ERP = "sageerp";

    //
    // The portlets resource kind
    //
    private static final String PORTLETS = "portlets";

    /**
     * Creates an instance of a portlets' service instance.
     * @param request The request instance.
     * @return returns a brand new instance of PortletsService.
     */
    public static PortletsService createPortletServiceInstance(
            SDataRequestImpl request) {
        //
        // Check the request instance.
        //
        if (request == null) {
            // The null check is made up front so the message names the cause before any context is
            // built.
            throw new NullPointerException("The SData request is null");
        }

        // 
        // Create a new application context using the sdata context given in the request.  
        // the full context and the top sdata application stem; 
        // e.g.: if the full context is "arch/contactabc/sageerp/crm/contacts", 
        // then the application stem is the top stem "arch/contactabc/sageerp/" 
        //
        ApplicationContext context = 
                    new ApplicationContext(request.getsDataContext(), SAGE_ERP);
        // The pool manager is looked up from the application context built from the request's
        // sdata context.
        PoolManager manager = PoolManager.getManagerOfContext(context);

        //
        // Gets the class map resource for the particular requested resource kind from the class map.
        //
        ClassMapResource classMapResource = manager.getResource(PORTLETS);
        // A class map without a "portlets" entry is reported as a missing resource kind and not
        // returned as null.
        if (classMapResource == null) {
            throw new ResourceKindNotFoundException(
                   PORTLETS + " Resource kind:cannot be found in the classMap.");
        }

        //
        // The class name configured for the resource kind in the class map.
        //
        String className = classMapResource.getClassName();
        assert className != null;

        // The program comes from the request's authorization token, so the service runs with that
        // caller's program.
        Program program = AuthenticatorImpl.getProgramFromToken(request.getAuthorizationToken());

        //
        // Finally, create the actual resource service instance.
        //
        ResourceContextImpl resourceContext = new ResourceContextImpl(
               classMapResource.getConfigurationLocation(), program);
 
        return new PortletsService(context, resourceContext);
    }

}
