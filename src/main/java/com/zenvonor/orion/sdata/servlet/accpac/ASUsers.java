package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.ServiceOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * <b>ASUsers<b><br>
 * <p>
 * This implements the ResourceKind asUsers.
 * <p>
 * <blockquote>
 * 
 * <TABLE border="1">
 * <TR>
 * <TD>PutResource</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>PostResource</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>DeleteResource</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>GetScript (inactive)</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>Service</TD>
 * <TD>Y</TD>
 * </TR>
 * </TABLE>
 * 
 * </blockquote>
 * <p>
 * This ResourceKind supports the service operations to change a password and
 * to get a login token.
 */
public final class ASUsers implements ResourceKind
{

    /** Change Password operation. */
    private final ChangePasswordOperation changePassword;

    /** Get Login Token operation. */
    private final GetLoginTokenOperation getLoginToken;

    /** Resource name. */
    private static final String RESOURCE_NAME = "asUsers";

    /** contains the system resource context. */
    private SystemResourceContext context;

    /**
     * Constructor
     * 
     * @param applicationContext
     * @param context
     *            - the context
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "throws on error")
    public ASUsers(final ApplicationContext applicationContext,
            final ResourceContext context)
    {
        // The cast throws ClassCastException at construction if any other ResourceContext kind is
        // passed.
        this.context = (SystemResourceContext) context;
        this.changePassword = new ChangePasswordOperation(this.context);
        this.getLoginToken = new GetLoginTokenOperation(this.context);
    }

    @Override
    public ResourceResponse handleRequest(final SDataRequest request,
            final AsyncStatusListener listener)
    {
        if (request.isServiceListRequest())
        {
            return getServiceList(request);
        }
        if (request.isServiceRequest())
        {
            final ServiceOperation op = getServiceOperation(request);
            if (op != null)
            {
                return op.handleRequest(request, listener);
            }
        }

        return new ResourceResponseImpl(HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * Determine what operation to service.
     * 
     * @param request
     *            the request
     * @return the operation to perform
     */
    private ServiceOperation getServiceOperation(final SDataRequest request)
    {
        // The change password operation is tried first; null means neither name matched and the
        // caller answers 400.
        return operationIs(request, changePassword.getOperationName()) ? changePassword
                : operationIs(request, getLoginToken.getOperationName()) ? getLoginToken
                        : null;
    }

    /**
     * Builds a service list for the list of supported operations.
     * 
     * @param request
     * @return the service list.
     */
    private ResourceResponse getServiceList(final SDataRequest request)
    {
        final String idBase = request.getFullURL() + '/';
        final List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();
        list.add(SDataResponseEntry.newIntermediateEntry(Category.operation,
                idBase + changePassword.getOperationName(),
                changePassword.getDescription(), changePassword.getDescription()
                        + " operation"));
        list.add(SDataResponseEntry.newIntermediateEntry(Category.operation,
                idBase + getLoginToken.getOperationName(),
                getLoginToken.getDescription(), getLoginToken.getDescription()
                        + " operation"));
        return new ResourceResponseImpl(new SDataResponseFeed(list, null,
                request.getFullURL(), request.getFullURL(), null,
                Category.service), HttpServletResponse.SC_OK);
    }

    /**
     * Determine if the request is for a specified operation.
     * 
     * @param request
     *            the request
     * @param operation
     *            the operation
     * @return true is this request is for this operation
     */
    private static boolean operationIs(final SDataRequest request,
            final String operation)
    {
        // Only the third resource element is compared, unlike ASSessions, which joins the first
        // and third; fewer than three elements makes get throw.
        return ASCIIComparer.equalsIgnoreCase(request.getResourceElements()
                .get(2).getName(), operation);
    }

    @Override
    public void shutdown()
    { /* do nothing */}

    @Override
    public String getInstance()
    {
        return Integer.valueOf(hashCode()).toString();
    }

    @Override
    public String getName()
    {
        return RESOURCE_NAME;
    }
}
