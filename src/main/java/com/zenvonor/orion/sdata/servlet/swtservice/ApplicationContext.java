/*
 * Resolves the swtServices folder paths under the servlet's configuration path and turns an SData
 * request into the authenticated Program and user details. getProgramFromRequest finds the program
 * from the request's authorization token. getUserInfoFromRequest builds on it by reading the user
 * ID and language from that program's session. Every authorization failure throws
 * UnauthorizedException with the same message, and the specific cause goes only to the debug log.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;
import com.zenvonor.orion.sdata.servlet.UnauthorizedException;
import com.zenvonor.orion.sdata.servlet.accpac.AuthenticatorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationContext {
  
  private final SDataServletContext sDataServletContext;
  private static final Logger logger = LoggerFactory.getLogger(ApplicationContext.class);


  private static final String 
        SWT_SERVICES_DIRECTORY_NAME = "swtServices";
  private static final String 
        RESOURCE_KIND_DB_FORMAT_DIRECTORY_NAME = "resourceKindDBFormat";

  private static final String 
        UICONTENT_DIRECTORY_NAME = "uiContent";

  private static final String 
        UIDEFINITIONS_DIRECTORY_NAME = "uiDefinitions";
  private static final String 
        SCHEMA_FOLDER_NAME = "schemas";

  private static final String ADMIN = "ADMIN";
  
  public ApplicationContext(SDataServletContext sDataServletContext) {
    this.sDataServletContext = sDataServletContext;
  }
  
  public SDataServletContext getServletContext() {
    return sDataServletContext;
  }
  
  public String getResourceKindDBFormatPath() {
    // Gives configuration path/swtServices/resourceKindDBFormat; the other folder getters follow
    // the same layout.
    return SDataHelper.createFilePath(sDataServletContext.getConfigurationPath(), 
    SWT_SERVICES_DIRECTORY_NAME,RESOURCE_KIND_DB_FORMAT_DIRECTORY_NAME);
  }
  
  public String getSwtServicesBasePath() {
    return SDataHelper.createFilePath(sDataServletContext.getConfigurationPath(), 
            SWT_SERVICES_DIRECTORY_NAME);
  }

  public String getUIContentBasePath() {
    return SDataHelper.createFilePath(sDataServletContext.getConfigurationPath(),
            SWT_SERVICES_DIRECTORY_NAME,UICONTENT_DIRECTORY_NAME);
  }

  public String getUIDefinitionsBasePath() {
    return SDataHelper.createFilePath(sDataServletContext.getConfigurationPath(),
            SWT_SERVICES_DIRECTORY_NAME,UIDEFINITIONS_DIRECTORY_NAME);  
  }

  public String getSchemaDirectory() {
    // Unlike the other paths, the schema folder sits under the servlet's base path, not its
    // configuration path.
    return SDataHelper.createFilePath(sDataServletContext.getBasePath(), SCHEMA_FOLDER_NAME);
  }
  /**
   * Checks run in order: token, program, user ID, then language. An empty string counts as
   * missing, and a null request raises NullPointerException rather than an authorization failure.
   */
  public UserInfo getUserInfoFromRequest(SDataRequest request) {
    if (null == request)
      throw new NullPointerException("request was null in getUserInfoFromRequest");

    Program program = getProgramFromRequest(request);
    Session session = program.getSession();
    String userID = session.getUserID();
    if (null == userID || userID.isEmpty()) {
      logger.debug("The request's authentication token was associated with a session without a user ID.");
      throw new UnauthorizedException("The user is not authorized to make this request.");
    }
    String userLanguage = session.getUserLanguage();
    if (null == userLanguage || userLanguage.isEmpty()) {
      logger.debug("The request's authentication token was associated with a session without a user language.");
      throw new UnauthorizedException("The user is not authorized to make this request.");
    }
    logger.debug("The request was for user ID: "+ userID);
    logger.debug("The request was for user language: "+ userLanguage);

    boolean isAdmin = false;
    // Admin status comes only from the user ID being exactly "ADMIN". The comparison is
    // case-sensitive, so "admin" is not an administrator.
    if(ADMIN.equals(userID)){
      isAdmin = true;
    }

    logger.debug("The request user is administrator? : " + isAdmin);

    return new UserInfo(userID, userLanguage, isAdmin);
  }

  /**
   * Protected rather than private, so classes in this package, such as the ad hoc query file
   * resource kind, can reach the session directly.
   */
  protected Program getProgramFromRequest(SDataRequest request) {
    if (null == request)
      throw new NullPointerException("request was null in getProgramFromRequest");
    String token = request.getAuthorizationToken();
    if (null == token) {
      logger.debug("The request did not contain an authorization token.");
      throw new UnauthorizedException("The user is not authorized to make this request.");
    }
    Program program = AuthenticatorImpl.getProgramFromToken(token);
    if (null == program) {
      logger.debug("The request's authentication token was not associated with a program.");
      throw new UnauthorizedException("The user is not authorized to make this request.");
    }
    return program;
  }
}
