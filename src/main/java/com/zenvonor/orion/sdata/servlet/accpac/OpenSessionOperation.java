package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.FiscalCalendar;
import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.ProgramSet;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.accpac.sm.SharedDataSet;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.BaseServiceOperation;
import com.zenvonor.orion.sdata.servlet.LanguageResource;
import com.zenvonor.orion.sdata.servlet.MalformedPayloadException;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldPresentItem;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;
import com.zenvonor.swt.common.LanguageResourceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the asSessions/openSession operation: validates the login, opens an Accpac session,
 * checks the system manager version and the fiscal period for the session date, and records the
 * program GUID against the caller's session ID.
 */
public class OpenSessionOperation extends BaseServiceOperation {
    private static final String STATUS_NOT_AT_THIS_TIME = "NotAtThisTime";
    private static final String STATUS_ACCOUNT_DISABLED = "AccountDisabled";
    private static final String STATUS_LOCKED_OUT = "LockedOut";
    private static final String STATUS_INCORRECT_USER_OR_PASSWORD = "IncorrectUserOrPassword";
    private static final String STATUS_DATE_OUTSIDE_FISCAL_CALENDAR = "DateOutsideFiscalCalendar";
    private static final String STATUS_DATE_IN_LOCKED_FISCAL_PERIOD = "DateInLockedFiscalPeriod";
    private static final String STATUS_SUCCESS = "Success";
    private static final String STATUS_MSG_SUCCESS = "Success";

    private static final String RESOURCE_NAME = "asSessions";
    private static final String OPERATION_NAME = "openSession";
    private static final String OPERATION_DESCRIPTION = "Administrative Services Sessions resource open session operation";

    private static final FieldNames REQUEST_DATASET = new FieldNames("dataset", "Dataset ID");
    private static final FieldNames REQUEST_USER_ID = new FieldNames("userID", "User ID");
    private static final FieldNames REQUEST_PASSWORD = new FieldNames("password", "Password");
    private static final FieldNames REQUEST_SESSION_DATE = new FieldNames("sessionDate", "Session date");
    private static final FieldNames REQUEST_SESSION_ID = new FieldNames("sessionID", "Session ID");
    private static final FieldNames REQUEST_TOKEN = new FieldNames("loginToken", "Login token");

    private static final FieldNames RESPONSE_STATUS = new FieldNames("status", "Status");
    private static final FieldNames RESPONSE_USERNAME = new FieldNames("userName", "User name");
    private static final FieldNames RESPONSE_LANGUAGE = new FieldNames("language", "Session language");
    private static final FieldNames RESPONSE_DATASET_NAME = new FieldNames("datasetName", "Dataset name");
    private static final FieldNames RESPONSE_CHARSET_NAME = new FieldNames("characterSet", "Character set");
    private static final FieldNames RESPONSE_KEEP_SESSION_ALIVE = new FieldNames("keepSessionAlive", "Keep Session Alive");


    /*
     * This is the name of the configurable parameter in the context parameters.
     * When this parameter is set to "false" or "no", the response tells
     * SData that keep-alive is disabled.
     * Keep-alive is enabled when this context parameter is not set.
     * Example context parameter in the web.xml:
     * <context-param>
     *    <param-name>KeepSessionAlive</param-name>
     *    <param-value>true</param-value>
     * </context-param>
     */
    private static final String KEEP_SESSION_ALIVE = "KeepSessionAlive";
    private final SystemResourceContext context;
    protected static final Logger logger = LoggerFactory.getLogger(OpenSessionOperation.class);

    /**
     * The context is required because the shared dataset and the servlet context parameters are
     * read through it on every request.
     */
    public OpenSessionOperation(SystemResourceContext context) {
        if (context == null)
            throw new NullPointerException();
        this.context = context;
    }

    /**
     * Dataset, session date and session ID are all checked by execute, but only dataset and
     * session ID are flagged as required here. Credentials come either from a login token or from
     * user ID plus password.
     */
    protected List<ServiceField> createRequestFields(SDataRequest request) {
        List<ServiceField> result = new ArrayList<ServiceField>();

        result
                .add(new ServiceFieldString(REQUEST_DATASET.getName(), REQUEST_DATASET.getDescription(),
                        true));
        result
                .add(new ServiceFieldString(REQUEST_USER_ID.getName(), REQUEST_USER_ID.getDescription(),
                        false));
        result
                .add(new ServiceFieldString(REQUEST_PASSWORD.getName(), REQUEST_PASSWORD.getDescription(),
                        false));
        result
                .add(new ServiceFieldString(REQUEST_TOKEN.getName(), REQUEST_TOKEN.getDescription(),
                        false));
        result.add(new ServiceField(REQUEST_SESSION_DATE.getName(), REQUEST_SESSION_DATE
                        .getDescription(), false, ServiceField.ServiceFieldType.DATE));
        result.add(new ServiceFieldString(REQUEST_SESSION_ID.getName(), REQUEST_SESSION_ID.getDescription(),
                true));

        return result;
    }

    public List<ServiceField> createResponseFields(SDataRequest request) {
        // The capacity of 1 is only an initial size; six fields are added.
        List<ServiceField> result = new ArrayList<ServiceField>(1);

        result.add(new ServiceFieldString(RESPONSE_STATUS.getName(), RESPONSE_STATUS.getDescription(),
                true, getResponseStatusPresentsList()));
        result.add(new ServiceFieldString(RESPONSE_USERNAME.getName(), RESPONSE_USERNAME.getDescription(),
                false));
        result.add(new ServiceFieldString(RESPONSE_LANGUAGE.getName(), RESPONSE_LANGUAGE.getDescription(),
                true));
        result.add(new ServiceFieldString(RESPONSE_DATASET_NAME.getName(), RESPONSE_DATASET_NAME
                .getDescription(), true));
        result.add(new ServiceFieldString(RESPONSE_CHARSET_NAME.getName(), RESPONSE_CHARSET_NAME.getDescription(),
                        true));
        result.add(new ServiceFieldString(RESPONSE_KEEP_SESSION_ALIVE.getName(), RESPONSE_KEEP_SESSION_ALIVE.getDescription(),
                true));

        return result;
    }

    protected List<ServiceField> createTemplateFields(SDataRequest request) {
        // There is no template for open session so this is not used.
        return null;
    }

    protected List<ServiceField> execute(SDataResourceElement requestElement, SDataRequest request,
            AsyncStatusListener listener) {
        String status;
        String userID, userName;
        String dataSet;
        String language;
        String datasetName;
        String charsetName;
        Date sessionDate;
        String password;
        FieldData requestData = new FieldData(requestElement.getContentMap());

        // All three elements must be present, otherwise a MalformedPayloadException is thrown in
        // the else branch below.
        if (requestData.contains(REQUEST_DATASET, REQUEST_SESSION_DATE, REQUEST_SESSION_ID)) {
            // Get the required data
            dataSet = requestData.getValue(REQUEST_DATASET);
            String sessionDateString = requestData.getValue(REQUEST_SESSION_DATE);
            sessionDate = SDataHelper.getDateFromSData(sessionDateString);
            String token = null;

            // Check if we have a token
            if (requestData.contains(REQUEST_TOKEN))
                token = requestData.getValue(REQUEST_TOKEN);

            // A token takes precedence over any user ID and password also sent in the payload.
            if (token != null) {
                // We have a token, so we will have to get the login
                // information from there
                Object logonObject = GUIDMap.getInstance().getOfGUID(token);
                if (!(logonObject instanceof LogonInformation))
                    return getResponseFields(request, STATUS_INCORRECT_USER_OR_PASSWORD, null, null, null,
                            null, getKeepAliveString());
                LogonInformation info = (LogonInformation) logonObject;

                userID = info.getUserID();
                password = info.getPassword();
            }
            else {
                // We have to get the user information from the data item
                if (requestData.contains(REQUEST_USER_ID, REQUEST_PASSWORD)) {
                    userID = requestData.getValue(REQUEST_USER_ID);
                    password = requestData.getValue(REQUEST_PASSWORD);
                }
                else {
                    throw new MalformedPayloadException(
                            "An open session request either requires a " + REQUEST_TOKEN.getName()
                                    + " element or " + REQUEST_USER_ID.getName() + " and "
                                    + REQUEST_PASSWORD.getName() + " elemement");
                }
            }

            // Check if we have a valid login for the specified user with this
            // password in this company
            SharedDataSet sharedDataSet = context.getSharedDataSet();

            // The status text returned to the caller is the enum name of this result, so the enum
            // names must match the STATUS_ constants listed in the presents list.
            SharedDataSet.PasswordStatus checkStatus = sharedDataSet.checkValidLogin(userID, password);

            status = checkStatus.toString();

            // A session is created only for a successful login. Any other status returns nulls for
            // the user and session details.
            if (checkStatus == SharedDataSet.PasswordStatus.Success) {

                // Get the session
                Session session = new Session(new ProgramSet(), new SharedDataSet(), userID, password,
                        dataSet, sessionDate);

                // Get the session information
                userName = token == null ? session.getUserName() : null;
                language = session.getUserLanguage();
                datasetName = session.getCompanyName();
                charsetName = session.getCharacterSetName();

                // check the accpac version to ensure compatibility
                Program testProgram = new Program(session, "XX", "XX1000", "56A");
                String requiredSMVersion = Session.getSystemVersion();
                String companySMVersion = testProgram.getActiveApplications().get("AS").getAppVersion();
                // The comparison is by string, case insensitive, so versions must have equal
                // length to order correctly. If the required version is newer, the program and
                // session are disposed before throwing so neither is leaked.
                if (requiredSMVersion.compareToIgnoreCase(companySMVersion) > 0) {
                    String format = LanguageResource.getInstance().getMessage("portal60a", language,
                            "sdataservice", "fmtUpgradeSMFirst");
                    String message = LanguageResourceHelper.setParameters(format, new String[] {
                            insertDotAtTwoFromEnd(companySMVersion),
                            insertDotAtTwoFromEnd(requiredSMVersion) });
                    testProgram.dispose();
                    session.dispose();
                    throw new RuntimeException(message);
                }

                // Check the date
                FiscalCalendar.FiscalPeriod fiscalPeriod = testProgram.getFiscalCalendar().getPeriod(sessionDate);

                // Both date statuses replace Success but still count as a successful open: the
                // session is registered either way.
                if (fiscalPeriod == null)
                    // The date is not in the fiscal calendar
                    status = STATUS_DATE_OUTSIDE_FISCAL_CALENDAR;
                else if (!fiscalPeriod.isOpen())
                    // The date is in a locked fiscal period
                    status = STATUS_DATE_IN_LOCKED_FISCAL_PERIOD;

                // Get the session ID
                String sessionID = requestData.getValue(REQUEST_SESSION_ID);

                // Push the program GUID onto the session
                String programGuid = GUIDMap.getInstance().getGUID(testProgram);

                // Subclasses decide which map receives the GUID. They must dispose the program and
                // session if the map rejects it.
                updateSessionMap(request, session, testProgram, sessionID, programGuid);
            }
            else {
                // No valid login
                userName = null;
                language = null;
                datasetName = null;
                charsetName = null;
            }
        }
        else {
            // An open session request must have the company, session data and sessionID elements
            throw new MalformedPayloadException(
                    "An Open session requires the following elements: " + REQUEST_DATASET.getName() + ", "
                            + REQUEST_SESSION_DATE.getName() + ", " + REQUEST_SESSION_ID.getName());
        }

        // Keep-alive is reported even when the login failed.
        return getResponseFields(request, status, userName, language, datasetName, charsetName,
                getKeepAliveString());
    }

    /*
     * Method to insert dot 2 letters before the end of the string.
     * If the string is null or shorter than 2 characters, then that
     * string will be returned as is.
     */
    private static String insertDotAtTwoFromEnd(String str) {
        if (str == null || str.length() < 2) {
            return str;
        }
        else {
            return new StringBuffer(str).insert(str.length() - 2, '.').toString();
        }

    }

    /**
     * Gets the name that the service operation uses.
     * 
     * @return The operation name const
     */
    protected String getOperationName() {
        return OPERATION_NAME;
    }

    /**
     * Gets the path to the service operation including the child resources up to the operation
     * 
     * @return The path to the operation with each resource delimitted by a slash
     */
    protected String getPath() {
        return RESOURCE_NAME + "/" + OPERATION_NAME;
    }

    /**
     * Gets the name of the service operation.
     * 
     * @return The name of the service operation
     */
    public String getName() {
        return RESOURCE_NAME + ServiceOperationHelper.uppercaseFirstLetter(OPERATION_NAME);
    }

    /**
     * Gets the description of the service operation.
     * 
     * @return The description of the service operation
     */
    public String getDescription() {
        return OPERATION_DESCRIPTION;
    }

    /**
     * Inserts the accpac session in to the session map.
     * 
     * @param session The Accpac session
     * @param program The program
     * @param sessionID The Id of the access session
     * @param programGuid The program GUID
     */
    protected void updateSessionMap(SDataRequest request, Session session, Program program, String sessionID, String programGuid) {
        // The map is per HTTP session, so the program GUID is only reachable from requests in the
        // same HTTP session.
        HttpSessionMap sessionMap = HttpSessionMap.getInst(request.getHttpSession());

        // If the map rejects the GUID, the GUID entry is removed and the program and session are
        // disposed. Nothing signals this to the caller.
        if (!sessionMap.setProgramGUID(sessionID, programGuid)) {
            GUIDMap.getInstance().removeGUID(programGuid);
            program.dispose();

            session.dispose();
        }

        logger.debug("The Accpac session " + sessionID + " was added to the session map " + sessionMap);
    }


    /**
     * Gets the list of possible responses of the status response elemenbt.
     * 
     * @return The list of possible responses
     */
    private static List<ServiceFieldPresentItem> getResponseStatusPresentsList() {
        List<ServiceFieldPresentItem> statuses = new ArrayList<ServiceFieldPresentItem>();

        statuses.add(new ServiceFieldPresentItem(STATUS_SUCCESS, STATUS_MSG_SUCCESS));
        statuses.add(new ServiceFieldPresentItem(STATUS_DATE_OUTSIDE_FISCAL_CALENDAR,
                "Success but the session date is not in the fiscal calendar"));
        statuses.add(new ServiceFieldPresentItem(STATUS_DATE_IN_LOCKED_FISCAL_PERIOD,
                "Success but the session date is in a locked fiscal period"));
        statuses.add(new ServiceFieldPresentItem(STATUS_INCORRECT_USER_OR_PASSWORD,
                "Incorrect user id or password"));
        statuses.add(new ServiceFieldPresentItem(STATUS_LOCKED_OUT, "The account is currently locked"));
        statuses.add(new ServiceFieldPresentItem(STATUS_ACCOUNT_DISABLED,
                "The account is currently disabled"));
        statuses.add(new ServiceFieldPresentItem(STATUS_NOT_AT_THIS_TIME,
                "The user is not permitted to access the system at this time"));

        return statuses;
    }
    
    /*
     * Checks the web.xml for the 'KeepSessionAlive' context parameter.
     * Return true if enabled, else false.
     * Keep-alive is enabled when the parameter is not set.
     */
    private boolean isKeepAliveEnabled() {
        // The parameter is read on every call, so the servlet context configuration is consulted
        // per request.
        String keepAlive = context.getServletContext().getInitParameter(KEEP_SESSION_ALIVE);
        if (keepAlive == null) {
            return true;
        }

        // Only "false" or "no" (any case, surrounding whitespace ignored) turn keep-alive off. Any
        // other value, including an empty one, leaves it on.
        if (keepAlive.trim().equalsIgnoreCase("false") || keepAlive.trim().equalsIgnoreCase("no")) {
            return false;
        }

        return true;
    }

    /*
     * Returns a String representation of the keep-alive setting.
     */
    private String getKeepAliveString() {
        if(isKeepAliveEnabled()) {
            return "true";
        }

        return "false";
    }
}
