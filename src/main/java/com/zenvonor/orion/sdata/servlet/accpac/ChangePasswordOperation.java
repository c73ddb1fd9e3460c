package com.zenvonor.orion.sdata.servlet.accpac;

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
 * The ChangePasswordOperation class implements a custom SDATA AS Users service operation
 * to change a password for a specified user.
 */
public class ChangePasswordOperation extends BaseServiceOperation
{

    /**
     * The singular name of the data type for the parent resource for this service operation.
     */
    private static final String RESOURCE_NAME = "asUsers";

    /**
     * This is the URL section for the change password service operation.
     */
    private static final String OPERATION_NAME = "changePassword";

    /**
     * The text description of the service operation.
     */
    private static final String OPERATION_DESCRIPTION = "Administrative Services Users resource change password operation";

    /**
     * The response to the change password service operation.
     */
    private static final String RESPONSE_STATUS = "status";
    /**
     * Label shown beside the status field; the value itself is one of the PasswordStatus names
     * listed by getResponseStatusPresentsList.
     */
    private static final String RESPONSE_STATUS_DESC = "Status";

    /**
     * The request field names for the change password service operation.
     */
    private static final String REQUEST_NEW_PASSWORD = "newPassword";
    /**
     * The description strings are only labels in the operation's field schema; matching on a
     * request field uses the name constant above it.
     */
    private static final String REQUEST_NEW_PASSWORD_DESC = "New password";

    private static final String REQUEST_OLD_PASSWORD = "oldPassword";
    private static final String REQUEST_OLD_PASSWORD_DESC = "Current password";

    /**
     * Request keys are looked up as exact strings in the content map in execute, so renaming one
     * changes the wire contract for callers.
     */
    private static final String REQUEST_USER_ID = "userID";
    private static final String REQUEST_USER_ID_DESC = "User ID";

    private final SystemResourceContext context;

    /**
     * Constructs and initializes the change password operation.
     * @param context The resource context from which to read our resource.
     */
    public ChangePasswordOperation(SystemResourceContext context)
    {
        // Fail at construction rather than at the first execute, where getSharedDataSet would
        // otherwise be called on a null context.
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
    }

    /**
     * Creates the administrative service change password operation request fields.
     *
     * Request Parameters:  Name		Type/Default	Mandatory/Optional
     *                      userID      string          Mandatory
     *                      oldPassword string          Mandatory
     *                      newPassword string          Mandatory
     * @param request The SDATA request that contains information about the program and credentials.
     *
     * @return A list of request fields, one field for each argument needed for this operation.
     * @see BaseServiceOperation#createRequestFields
     */
    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request)
    {
        // Capacity 3 matches the three mandatory fields below; the order here is the order in
        // which the fields are declared.
        List<ServiceField> result = new ArrayList<ServiceField>(3);
        result.add(new ServiceFieldString(REQUEST_USER_ID, REQUEST_USER_ID_DESC, true));
        result.add(new ServiceFieldString(REQUEST_OLD_PASSWORD, REQUEST_OLD_PASSWORD_DESC, true));
        result.add(new ServiceFieldString(REQUEST_NEW_PASSWORD, REQUEST_NEW_PASSWORD_DESC, true));
        return result;
    }

    /**
     * The administrative services change password operation response.
     *
     * Response Parameters:         Name      Type/Default	Mandatory/Optional
     *                              status    string          Mandatory
     * @param request The SDATA request that contains information about the program and credentials.
     * @return A list of response fields, one field for each response value needed for this operation.
     * @see BaseServiceOperation#createResponseFields
     */
    @Override
    protected List<ServiceField> createResponseFields(SDataRequest request)
    {
        List<ServiceField> result = new ArrayList<ServiceField>(1);
        // The status field carries a presets list so callers can see every value execute may
        // return, each paired with readable text.
        result.add(new ServiceFieldString(RESPONSE_STATUS, RESPONSE_STATUS_DESC, true, getResponseStatusPresentsList()));
        return result;
    }

    /**
     * There is no template for this function.
     * @param request The SDATA request that contains information about the program and credentials.
     * @return null since this method has no template fields.
     * @see BaseServiceOperation#createTemplateFields
     */
    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request)
    {
        // Returning null signals that no template exists; a caller must treat null here as "no
        // template", not as an empty list.
        return null;
    }

    /**
     * Execute the Change Password operation.
     * @param requestElement The parameter list passed in a data object.
     * @param request The SDATA request that contains information about the program and credentials.
     * @param listener This is ignored, but required by the interface.
     * @return A list of response fields
     * @see BaseServiceOperation#execute
     */
    @Override
    protected List<ServiceField> execute(SDataResourceElement requestElement, SDataRequest request, AsyncStatusListener listener)
    {
        // Only the presence of each key is checked; a present key whose element holds a null or
        // empty value is passed on unchanged to changePassword.
        Map<String, SDataResourceElement> fields = requestElement.getContentMap();

        /* Validate that all request parameters have been specified */
        if (fields.containsKey(REQUEST_USER_ID) &&
                fields.containsKey(REQUEST_OLD_PASSWORD) &&
                fields.containsKey(REQUEST_NEW_PASSWORD))
        {
            // Values are read only after all three keys are known to exist, so fields.get never
            // returns null here.
            String newPassword = fields.get(REQUEST_NEW_PASSWORD).getValue();
            String userID = fields.get(REQUEST_USER_ID).getValue();
            String oldPassword = fields.get(REQUEST_OLD_PASSWORD).getValue();
            // The outcome comes back as a status value, not an exception, so a rejected password
            // still produces a normal response.
            SharedDataSet.PasswordStatus status = context.getSharedDataSet().changePassword(userID, oldPassword, newPassword);
            // The status enum's toString output becomes the response value and must match one of
            // the preset keys built in getResponseStatusPresentsList.
            return getResponseFields(request, status.toString());
        }
        // A missing field gives null rather than a status, so callers cannot tell this apart from
        // an operation that produced no response.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getOperationName()
    {
        return OPERATION_NAME;
    }

    /**
     * Path is resource then operation, here "asUsers/changePassword".
     */
    @Override
    protected String getPath()
    {
        return RESOURCE_NAME + "/" + OPERATION_NAME;
    }

    /**
     * Method used to get the name of the service operation.
     *
     * @return The name of the service operation ("asUsersChangePassword").
     * @see ServiceOperation#getName
     */
    @Override
    public String getName()
    {
        // For example "asUsers" + "ChangePassword" gives "asUsersChangePassword".
        return RESOURCE_NAME + ServiceOperationHelper.uppercaseFirstLetter(OPERATION_NAME);
    }

    /**
     * Method used to get the description of the service operation.
     *
     * @return The description of the service operation.
     * @see ServiceOperation#getDescription
     */
    @Override
    public String getDescription()
    {
        return OPERATION_DESCRIPTION;
    }

    /**
     * Method used to prepare a list of status messages to return in the response.
     *
     * @return A List of name/value pairs suitable for assigning to a Service Field Strings presets list.
     */
    private static List<ServiceFieldPresentItem> getResponseStatusPresentsList()
    {
        // Every PasswordStatus that changePassword can return should be listed here; a status with
        // no entry would be returned without a matching preset.
        List<ServiceFieldPresentItem> statuses = new ArrayList<ServiceFieldPresentItem>();

        // Keys use the same toString form that execute places in the response, so each returned
        // value lines up with its preset.
        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.Success.toString(),
                "Success"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.IncorrectUserOrPassword.toString(),
                "Incorrect user id or password"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.LockedOut.toString(),
                "The account is currently locked"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.AccountDisabled.toString(),
                "The account is currently disabled"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.NotComplex.toString(),
                "The new password is not sufficiently complex"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.TooShort.toString(),
                "The new password is too short"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.NotAtThisTime.toString(),
                "The user is not permitted to access the system at this time"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.AlreadyUsed.toString(),
                "The new password has been used recently"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.TooLong.toString(),
                "The new password is too long"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.ContainsInvalidCharacters.toString(),
                "The new password contains invalid characters"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.HasNonLetterFirst.toString(),
                "The new password does not start with a letter"));

        statuses.add(new ServiceFieldPresentItem(SharedDataSet.PasswordStatus.NotAllowedToChange.toString(),
                "This user is not allowed to change their password"));

        return statuses;
    }
}
