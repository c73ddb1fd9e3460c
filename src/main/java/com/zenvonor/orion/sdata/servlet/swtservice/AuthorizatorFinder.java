package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;

import java.util.LinkedList;
import java.util.List;

/**
 * Helpers that return a list of authorizators for a SWT Service
 */
public class AuthorizatorFinder {
  
  /**
   * Return a list of authorizators for non user specific resource kind
   * @param resourceKind the non user specific resourcekind
   * @return list of authorizators
   */
  public static List<SwtServiceAuthorizator> getAuthorizators(JDBCResourceKind resourceKind) {
    // Only for resource kinds that are not user-specific; those get just the HTTP method check.
    if (resourceKind == null)
      throw new NullPointerException("The ResourceKind shouldn't be null for getting authorizators.");
    
    if (resourceKind.isUserSpecificResource())
      throw new IllegalStateException("You are calling the wrong method, for user specific resourcekind,"
              + " you should call the getAuthorizators(UserInfo user, JDBCResourceKind resourceKind) method.");
    
    List<SwtServiceAuthorizator> authorizators = new LinkedList<SwtServiceAuthorizator>();
    authorizators.add(new JDBCResourceKind.HTTPMethodsAuthorizator());
    return authorizators;
    
  }

  /**
   * Returns a list of authorizators for a given user and a user specific resource kind
   * @param user the UserInfo
   * @param resourceKind the user specific resourcekind
   * @return list of authorizators
   */
  public static List<SwtServiceAuthorizator> getAuthorizators(UserInfo user,JDBCResourceKind resourceKind) {
    if (user == null)
      throw new NullPointerException("The UserInfo shouldn't be null for getting authorizators.");
    
    if (resourceKind == null)
      throw new NullPointerException("The ResourceKind shouldn't be null for getting authorizators.");
    
    List<SwtServiceAuthorizator> authorizators = new LinkedList<SwtServiceAuthorizator>();
    
    authorizators.add(new JDBCResourceKind.HTTPMethodsAuthorizator());
    
    // A resource kind that is not user-specific gets only the HTTP method check, even through this
    // overload.
    if(!resourceKind.isUserSpecificResource()){
      return authorizators;
    }
    
    boolean isAdmin = user.isAdmin();
    
    // Admins skip the resource and resource-data checks; other users on user-specific kinds get
    // all three.
    if (!isAdmin){
      authorizators.add(new JDBCResourceKind.ResourceAuthorizator());
      authorizators.add(new JDBCResourceKind.ResourceDataAuthorizator());
    }
    
    return authorizators;
  }
}
