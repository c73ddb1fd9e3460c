/*
 * Serves the asUsers getLoginToken operation: it takes a user ID and a password and returns a
 * status and a token. The request and response field lists describe these as two string inputs and
 * two string outputs. execute reads the inputs from the request element's content map and checks
 * them through the system context's shared data set. On a Success status it registers a
 * LogonInformation in the GUIDMap singleton, and the GUID it gets back becomes the token.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.SharedDataSet;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.BaseServiceOperation;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldPresentItem;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* asUsers GetLoginToken Operation
*/
public class GetLoginTokenOperation extends BaseServiceOperation {

	/**
	 * getPath and getName both combine this with OPERATION_NAME, giving the path
	 * "asUsers/getLoginToken".
	 */
	private static final String RESOURCE_NAME = "asUsers";

	private static final String OPERATION_NAME = "getLoginToken";

	/** 
	 * The documentation for this operation service type.
	 */
	private static final String OPERATION_DESCRIPTION = "Administrative Services Users resource get login token operation";

	/**
	 * The response keys and the request keys below are the element names execute and the field
	 * lists share, so renaming one side alone breaks the lookup.
	 */
	private static final String RESPONSE_STATUS = "status";

	private static final String RESPONSE_STATUS_DESC = "Status";

	/**
	 * Any status other than Success leaves this field as an empty string.
	 */
	private static final String RESPONSE_TOKEN = "token";

	private static final String RESPONSE_TOKEN_DESC = "Token";

	private static final String REQUEST_PASSWORD = "password";

	private static final String REQUEST_PASSWORD_DESC = "password";

	private static final String REQUEST_USER_ID = "userID";

	private static final String REQUEST_USER_ID_DESC = "User ID";

	/**
	 * Never null, because the constructor rejects null before assigning it.
	 */
	private final SystemResourceContext context;

	/**
	* Contructs GetLoginTokenOperation
	* @param context SystemResourceContext
	*/
	public GetLoginTokenOperation( SystemResourceContext context ) {
		// Failing here means execute can call context.getSharedDataSet() without its own null
		// check.
		if (context == null) {
			throw new NullPointerException();
		}
		this.context = context;
	}

	/**
	* createRequestFields
	* @return List of request fields
	*/
	@Override
	protected List<ServiceField> createRequestFields( SDataRequest request ) {
		// The order matters to callers that read the list: user ID first, then password.
		List<ServiceField> result = new ArrayList<ServiceField>( 3 );
		result.add( new ServiceFieldString( REQUEST_USER_ID, REQUEST_USER_ID_DESC, true ) );
		result.add( new ServiceFieldString( REQUEST_PASSWORD, REQUEST_PASSWORD_DESC, true ) );
		return result;
	}

	/**
	* createResponseFields
	* @return List of response fields
	*/
	@Override
	protected List<ServiceField> createResponseFields( SDataRequest request ) {
		List<ServiceField> result = new ArrayList<ServiceField>( 1 );
		// The status field carries the fixed list of status strings from
		// getResponseStatusPresentsList, so a client can learn the possible results.
		result.add( new ServiceFieldString( RESPONSE_STATUS, RESPONSE_STATUS_DESC, true, getResponseStatusPresentsList() ) );
		// The token field follows the status field, in the same order that execute passes the
		// values to getResponseFields.
		result.add( new ServiceFieldString( RESPONSE_TOKEN, RESPONSE_TOKEN_DESC, true ) );
		return result;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	protected List<ServiceField> createTemplateFields( SDataRequest request ) {
		// This operation has no template fields, and it reports this as null rather than as an
		// empty list.
		return null;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	protected List<ServiceField> execute( SDataResourceElement requestElement, SDataRequest request,
	        AsyncStatusListener listener ) {
		/** Gets a map of child element for the resource element. */
		Map<String, SDataResourceElement> fields = requestElement.getContentMap();
		// Both keys must be present; if either is missing, no login check runs and execute returns
		// null.
		if (fields.containsKey( REQUEST_USER_ID ) && fields.containsKey( REQUEST_PASSWORD )) {
			String userID = fields.get( REQUEST_USER_ID ).getValue();
			String password = fields.get( REQUEST_PASSWORD ).getValue();
			// Only Success is compared here; every other PasswordStatus still goes back to the
			// client as its toString() text.
			SharedDataSet.PasswordStatus status = context.getSharedDataSet().checkValidLogin( userID, password );
			// Starting from an empty string means a failed login still returns a token field, just
			// a blank one.
			String token = "";
			if (status == SharedDataSet.PasswordStatus.Success) {
				// This will create the LogonInformation and add the credential to the GUID map as well
				token = GUIDMap.getInstance().getGUID( new LogonInformation( userID, password ) );
			}
			// The status and token are passed in the same order as the fields declared in
			// createResponseFields.
			return getResponseFields( request, status.toString(), token );
		}
		// This is reached only when userID or password is absent from the request content.
		return null;
	}

	/**
	* getOperationName
	* @return String operation name
	*/
	@Override
	protected String getOperationName() {
		return OPERATION_NAME;
	}

	/**
	* getPath
	* @return String path
	*/
	@Override
	protected String getPath() {
		// With the constants above, this gives "asUsers/getLoginToken".
		return RESOURCE_NAME + "/" + OPERATION_NAME;
	}

	/**
	* getName
	* @return String operation name
	*/
	@Override
	public String getName() {
		// This joins RESOURCE_NAME directly to OPERATION_NAME after that name passes through
		// ServiceOperationHelper.uppercaseFirstLetter.
		return RESOURCE_NAME + ServiceOperationHelper.uppercaseFirstLetter( OPERATION_NAME );
	}

	/**
	* getDescription
	* @return String operation descritpion
	*/
	@Override
	public String getDescription() {
		return OPERATION_DESCRIPTION;
	}

	/**
	* getResponseStatusPresentsList
	* @return List<ServiceFieldPresentItem> list of response status codes
	*/
	private static List<ServiceFieldPresentItem> getResponseStatusPresentsList() {
		// A new list is built on each call, so each response field list gets its own copy.
		List<ServiceFieldPresentItem> statuses = new ArrayList<ServiceFieldPresentItem>();

		// Each item pairs a status string with a readable description.
		statuses.add( new ServiceFieldPresentItem( "Success", "Success" ) );
		statuses.add( new ServiceFieldPresentItem( "IncorrectUserOrPassword",
		        "Incorrect user id or password" ) );
		statuses.add( new ServiceFieldPresentItem( "LockedOut", "The account is currently locked" ) );
		statuses.add( new ServiceFieldPresentItem( "AccountDisabled",
		        "The account is currently disabled" ) );
		statuses.add( new ServiceFieldPresentItem( "NotAtThisTime",
		        "The user is not permitted to access the system at this time" ) );

		return statuses;
	}
}
