/*
 * Dispatches "$system" requests to a resource kind chosen by the first resource element of the
 * path. getRequest maps the path to a SystemRequests value, and kindOfWhich builds a fresh
 * ASUsers, ASSessions, ASWhoAmI or OrgsResourceKind for it. handleRequest delegates to that kind
 * and shuts it down afterwards. A path that matches none of these gives NotFoundException.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;

import java.util.List;

public class SystemResourceKind implements ResourceKind {

  /**
   * NONE marks a path with no handler; kindOfWhich returns null for it, and handleRequest then
   * throws.
   */
  private static enum SystemRequests {NONE, ORGS, ASUSERS, ASSESSIONS, ASWHOAMI};

  protected SystemResourceContext context;
  protected ApplicationContext applicationContext;

  @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
  public SystemResourceKind(ApplicationContext applicationContext, ResourceContext context) {
    // The cast throws ClassCastException if the context is not a SystemResourceContext; the
    // suppression annotation marks the cast as expected.
    this.context = (SystemResourceContext) context;
    this.applicationContext = applicationContext;
  }

  @Override
  public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
    assert context != null;
    SystemRequests which = getRequest(request);
    ResourceKind kind = kindOfWhich(which);
    // The finally block shuts the delegate down whether it returns or throws, since each delegate
    // is built for one request only.
    if (kind != null) {
      try {
        return kind.handleRequest(request, listener);
      } finally {
        kind.shutdown();
      }
    }
    else {
      throw new NotFoundException();
    }
  }



  private ResourceKind kindOfWhich(SystemRequests which){
    return which == SystemRequests.ASUSERS ?
        new ASUsers(applicationContext, context) :
          which == SystemRequests.ASSESSIONS ?
              new ASSessions(applicationContext, context) :
                which == SystemRequests.ASWHOAMI ?
                    new ASWhoAmI(applicationContext, context) :
                      which == SystemRequests.ORGS ?
                        new OrgsResourceKind(applicationContext, context)
                        : null;
  }

  @Override
  public String getName() {
    return "$system";
  }

  @Override
  public void shutdown() {
  }

  /**
   * The first element's name is compared case-insensitively against asUsers, asSessions, asWhoAmI
   * and orgs, in that order. If none match, a special request with exactly two elements is ORGS
   * when the first of them is orgs, and a normal request with one element named orgs is ORGS.
   * Anything else, including a null or empty list, is NONE. For example, [asSessions, x] gives
   * ASSESSIONS from the first checks.
   */
  private SystemRequests getRequest(SDataRequest request) {
    List<ResourceElement> resources = request.getResourceElements();
    String strResource = "";

    if ( resources != null ) {
      if(!resources.isEmpty() && ASCIIComparer.equalsIgnoreCase(resources.get(0).getName(), "asUsers")) {	
    	  return SystemRequests.ASUSERS;  
	  }
      if(!resources.isEmpty() && ASCIIComparer.equalsIgnoreCase(resources.get(0).getName(), "asSessions")) {	
    	  return SystemRequests.ASSESSIONS;  
	  }
      if(!resources.isEmpty() && ASCIIComparer.equalsIgnoreCase(resources.get(0).getName(), "asWhoAmI")) {	
    	  return SystemRequests.ASWHOAMI;  
	  }
      if(!resources.isEmpty() && ASCIIComparer.equalsIgnoreCase(resources.get(0).getName(), "orgs")) {	
    	  return SystemRequests.ORGS;  
	  }
      
      if ( request.isSpecialRequest() ) {
        if ( resources.size() == 2 ) {
          strResource = resources.get(resources.size()-2).getName();
          if ( strResource.equalsIgnoreCase("orgs") ) {
            return SystemRequests.ORGS;
          }
        }
      }
      else if ( resources.size() == 1 )   {
        strResource = resources.get(0).getName();
        if ( strResource.equalsIgnoreCase("orgs") ) {
          return SystemRequests.ORGS;
        }
        return SystemRequests.NONE;
      }
    }
    return SystemRequests.NONE;
  }

  @Override
  public String getInstance() {
    // The instance string is the decimal form of hashCode; a hash of 42 gives "42".
    return Integer.valueOf(hashCode()).toString();
  }

}
