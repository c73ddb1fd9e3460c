/*
 * Wraps one incoming HTTP request as an SData request. The constructor runs the URL through a
 * URLParser and copies the dataset, contract, resource kind, resource elements, URLs, method,
 * body, headers, session and timeout into fields. Most getters then answer either from those
 * copies or by asking the kept urlParser on demand. The method together with the batch and
 * connection flags decides whether the body is exposed as a feed, an entry or nothing, and
 * isSameRequest builds on those same rules. The authorization token is not known at construction
 * and stays null until setAuthorizationToken is called.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for processing the request, and creating and
 * storing the request's information for easy retrieval.
 */
public class SDataRequestImpl
    implements SDataRequest
{

    /** String schema */
    private static final String SCHEMA_OPERATOR = "schema";
    /** String template */
    private static final String TEMPLATE_OPERATOR = "template";
    /** String batch */
    private static final String BATCH_OPERATOR = "batch";
    /** String where */
    private static final String WHERE_OPERATOR = "where";
    /**
     * Taken from the X-SAGE-SDATA-ACCPAC-SESSION-ID header, so it is null when the client did not
     * send that header.
     */
    private final String accpacSessionID;
    /**
     * Read once in the constructor, so later changes to the session's max inactive interval are
     * not seen by getSessionTimeout.
     */
    private final int sessionTimeout;

    private static final String CONNECTION_OPERATION = "connection";

    /**
     * Kept after construction because query parameters, special names, paging, tracking and
     * ordering are all read from it each time they are asked for.
     */
    private URLParser urlParser;

    private final SDataServer server;

    private String resourceKindName;

    private String dataset;

    private String contract;

    /**
     * Package-visible rather than private; isForSingleResource reads it directly and only checks
     * it for null.
     */
    List<ResourceElement> resourceElements;

    private final String resourcesURL;

    private final String fullURL;

    private final String webappURL;

    private final HttpSession httpSession;

    private static String getWebappUrl(HttpServletRequest req)
    {
        String scheme = req.getScheme();
        String serverName = req.getServerName();
        int serverPort = req.getServerPort();
        String contextPath = req.getContextPath();

        String url;
        if (serverPort == 80)
        {
            url = scheme + "://" + serverName + contextPath;
        }
        else
        {
            url = scheme + "://" + serverName + ":" + serverPort + contextPath;
        }
        return url;

    }

    /**
     * Constructor - build from an HTTP request.
     * @param request HttpServletRequest
     * @param context ServletContext servlet context
     * @param sDataContext SData servlet context
     * @param sdataDiagnoses SDataDiagnoses
     */
    public SDataRequestImpl(
        HttpServletRequest request,
        ServletContext context,
        SDataServletContext sDataContext,
        SDataDiagnoses sdataDiagnoses)
    {
        this.sDataContext = sDataContext;
        this.sdataDiagnoses = sdataDiagnoses;
        // The parser must be built first, because every field assigned from it on the following
        // lines depends on it.
        urlParser = new URLParser(request);
        server = new SDataServer(request);
        hasDataset = urlParser.hasDataset();
        dataset = urlParser.getDataSet();
        contract = urlParser.getContractName();
        resourceKindName = urlParser.getResourceKindName();
        resourceElements = urlParser.getResourceElements();
        resourcesURL = urlParser.getResourcesURL();
        fullURL = urlParser.getFullURL();
        // Method resolution can throw IllegalArgumentException from valueOf before the remaining
        // fields are set, so no object is produced for an unsupported or lower-case method name.
        method = extractMethod(request);
        payload = new Payload(request);
        // Used by isSameRequest and toString; when the request has no query string the servlet API
        // returns null, so the digest ends in "?null".
        urlDigest = request.getRequestURI() + "?" + request.getQueryString();
        webappURL = getWebappUrl(request);
        // Passing true creates a session when none exists, so the getSession() call below always
        // finds one and reads that session's timeout.
        httpSession = request.getSession(true);
        ifMatchHeader = request.getHeader("If-Match");
        // The select criteria stored here are the same ones getResourceSetURL later writes back
        // into the select parameter.
        queryPayloadControl = new QueryPayloadControl(
            urlParser.getPrecedenceLevel(),
            urlParser.getIncludesParameter(),
            urlParser.getSelectCriteria());
        this.accpacSessionID = request.getHeader("X-SAGE-SDATA-ACCPAC-SESSION-ID");
        this.sessionTimeout = request.getSession().getMaxInactiveInterval();
    }

    private SDataMethod extractMethod(final HttpServletRequest request)
    {
        // An X-HTTP-Method-Override header takes precedence over the real verb, so a POST carrying
        // "PUT" here is treated as PUT everywhere in this class.
        String method = request.getHeader("X-HTTP-Method-Override");
        if (method == null)
        {
            method = request.getMethod();
        }
        return SDataMethod.valueOf(method);
    }

    /**
     * The authentication token from authentication
     */
    private String authorizationToken = null;

    private final String ifMatchHeader;

    private boolean hasDataset;

    private final SDataMethod method;

    private final SDataDiagnoses sdataDiagnoses;

    private final Payload payload;

    private final String urlDigest;

    private final QueryPayloadControl queryPayloadControl;

    private final SDataServletContext sDataContext;

    @Override
    public String getContract()
    {
        return contract;
    }

    @Override
    public String getDataSet()
    {
        return dataset;
    }

    @Override
    public String getResourceKindName()
    {
        return resourceKindName;
    }

    @Override
    public SDataMethod getMethod()
    {
        return method;
    }

    @Override
    public SDataRequestFeed getFeedPayload()
    {
        // A feed is returned only for a POST to the batch operation; every other method or URL
        // gets null.
        if (method == SDataMethod.POST && isBatchRequest())
        {
            return payload.getFeedPayload();
        }
        return null;
    }

    @Override
    public SDataRequestEntry getEntryPayload()
    {
        // && binds tighter than ||, so any PUT gets the entry, even a batch one, while a POST gets
        // it only when it is neither batch nor connection.
        if (method == SDataMethod.PUT || method == SDataMethod.POST && !isBatchRequest() && !isConnectRequest())
        {
            return payload.getEntryPayload();
        }
        return null;
    }

    @Override
    public List<ResourceElement> getResourceElements()
    {
        return resourceElements;
    }

    @Override
    public PagingControl getPagingControlRequest()
    {
        return urlParser.getPagingControlRequest();
    }

    @Override
    public TrackingIDInfo getTrackingIDInfoRequest()
    {
        return urlParser.getTrackingIDRequest();
    }

    @Override
    public String getResourcesURL()
    {
        return resourcesURL;
    }

    @Override
    public String getFullURL()
    {
        return fullURL;
    }

    @Override
    public String getResourceSetURL()
    {
        // Adds where, select and orderBy in that order; the first one present gets "?" and later
        // ones "&". For example, fullURL ".../customers" with where "name eq 'A'" and selects [id,
        // name] gives ".../customers?where=name eq 'A'&select=id,name". Values are appended as
        // they are, without URL encoding.
        StringBuilder buffer = new StringBuilder();
        buffer.append(fullURL);

        boolean containsQuestionMark = false;

        // Include where filters in resource set URL
        String whereFilter = getWhereClause();
        if (whereFilter != null && !whereFilter.isEmpty())
        {
            buffer.append("?");
            containsQuestionMark = true;
            buffer.append(WHERE_OPERATOR);
            buffer.append("=");
            buffer.append(whereFilter);
        }

        // Include selects in resource set URL
        List<String> selectParams = this.getQueryPayloadControl().getSelectCriteria();
        if (selectParams != null && selectParams.size() > 0)
        {
            if (!containsQuestionMark)
            {
                buffer.append("?");
                containsQuestionMark = true;
            }
            else
            {
                buffer.append("&");
            }
            buffer.append("select");
            buffer.append("=");
            for (int i = 0; i < selectParams.size(); i++)
            {
                if (i > 0)
                {
                    buffer.append(",");
                }
                buffer.append(selectParams.get(i));
            }
        }

        // Include OrderBy in resource set URL
        List<OrderByParameter> orderByParameters = this.getOrderByParameters();
        if (orderByParameters != null && !orderByParameters.isEmpty())
        {
            if (!containsQuestionMark)
            {
                buffer.append("?");
                containsQuestionMark = true;
            }
            else
            {
                buffer.append("&");
            }
            buffer.append("orderBy");
            buffer.append("=");
            for (int i = 0; i < orderByParameters.size(); i++)
            {
                if (i > 0)
                {
                    buffer.append(",");
                }
                // Each OrderByParameter is written through String.valueOf, so its toString decides
                // the text placed in the URL.
                buffer.append(orderByParameters.get(i));
            }
        }

        return buffer.toString();
    }

    @Override
    public SDataDiagnoses getSDataDiagnoses()
    {
        return sdataDiagnoses;
    }

    @Override
    public boolean isSpecialRequest()
    {
        // Special means the last resource element's name starts with "$"; this check always
        // dereferences that element and its name.
        return this.urlParser.getLastResourceElement().getName().startsWith("$");
    }

    @Override
    public boolean isSchemaRequest()
    {
        return this.isSpecialNamed(SDataRequestImpl.SCHEMA_OPERATOR);
    }

    @Override
    public boolean isServiceRequest()
    {
        return this.isSpecialNamed("service");
    }

    @Override
    public boolean isTemplateRequest()
    {
        return this.isSpecialNamed(SDataRequestImpl.TEMPLATE_OPERATOR);
    }

    @Override
    public boolean isBatchRequest()
    {
        return this.isSpecialNamed(SDataRequestImpl.BATCH_OPERATOR);
    }

    /**
     * Determines if any of the URL strings is special named.
     * @param type The specific name to test against the listed special names.
     * @return true if type is a special name, otherwise, false.
     */
    private boolean isSpecialNamed(String type)
    {
        return this.urlParser.isSpecialName(type);
    }

    @Override
    public String getWhereClause()
    {
        return this.urlParser.getQueryParameter(WHERE_OPERATOR);
    }

    @Override
    public QueryExpression getQueryFilter()
    {
        return this.urlParser.getQueryFilter();
    }

    @Override
    public boolean hasQueryFilter()
    {
        // A where parameter that is present but empty still counts as a filter here, whereas
        // getResourceSetURL leaves an empty where out of the URL.
        if (getWhereClause() == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public List<OrderByParameter> getOrderByParameters()
    {
        return urlParser.getOrderByParameterList();
    }

    @Override
    public boolean hasDataset()
    {
        return hasDataset;
    }

    @Override
    public boolean hasDefaultDataset()
    {
        // Callers must first check hasDataset; when a dataset segment exists, a null dataset name
        // means the default dataset.
        if (hasDataset)
        {
            // is the default if left out
            return getDataSet() == null;
        }
        throw new IllegalStateException("The request did not specify a dataset");
    }

    @Override
    public boolean isAsyncRequest()
    {
        // A request is asynchronous when its tracking ID is present and non-empty; both null and
        // "" give false.
        String trackingID = getTrackingIDInfoRequest().getTrackingID();

        if (trackingID == null || trackingID.isEmpty())
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean isForSingleResource()
    {
        // A non-null list is expected to hold at least one element, because only the last
        // element's type is inspected.
        return resourceElements != null &&
            (resourceElements.get(resourceElements.size() - 1).getType() == ResourceElement.Type.Single);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "throws on error")
    @Override
    public boolean isSameRequest(SDataRequest other)
    {
        // The comparison runs from cheap checks to expensive ones and stops at the first
        // difference.
        if (other == null)
        {
            return false;
        }
        if (getMethod() != other.getMethod())
        {
            return false;
        }
        if (!SDataHelper.bothNullOrEqual(this.resourceKindName, other.getResourceKindName()))
        {
            return false;
        }
        // Both requests must expose the payload that this request's batch flag selects. A PUT to
        // batch therefore always returns false, because getFeedPayload yields null for anything
        // but POST.
        if (getMethod() == SDataMethod.POST || getMethod() == SDataMethod.PUT)
        {
            if (this.isBatchRequest())
            {
                if (getFeedPayload() == null || other.getFeedPayload() == null)
                {
                    return false;
                }
            }
            else if (getEntryPayload() == null || other.getEntryPayload() == null)
            {
                return false;
            }
        }
        if (!SDataHelper.bothNullOrEqual(getTrackingIDInfoRequest().getOperationName(), other.getTrackingIDInfoRequest()
            .getOperationName()))
        {
            return false;
        }
        // The cast throws ClassCastException when other is a different SDataRequest
        // implementation, but it is reached only after the earlier checks have all matched.
        SDataRequestImpl otherImpl = (SDataRequestImpl)other;
        if (!this.urlDigest.equals(otherImpl.urlDigest))
        {
            return false;
        }
        if (!this.payload.isSame(otherImpl.payload))
        {
            return false;
        }
        return true;
    }

    @Override
    public String getApplicationName()
    {
        // The name is lower-cased with ASCII rules so later lookups by application name do not
        // depend on case; hasApplication checks the raw, unlowered value.
        return ASCIIComparer.toLowerCase(this.urlParser.getApplicationName());
    }

    @Override
    public boolean isConnectRequest()
    {
        return this.isSpecialNamed(SDataRequestImpl.CONNECTION_OPERATION);
    }

    @Override
    public String getConnectionID()
    {
        // A missing connectionID fails in two ways: a RuntimeException when the URL is the
        // connection operation itself, and an IllegalStateException otherwise. A present but empty
        // value is rejected as a malformed URL.
        String queryParameter = getConnectionQueryParameter();
        if (queryParameter == null)
        {
            if (isConnectRequest())
            {
                throw new RuntimeException("The system did not notice that this is not a valid connection request");
            }
            throw new IllegalStateException(
                "The system attempted to get the connection ID of a request that is not connection-related");
        }
        if (queryParameter.isEmpty())
        {
            throw new MalformedURLException("The connection ID must not be empty");
        }
        return queryParameter;
    }

    @Override
    public boolean isStatelessRequest()
    {
        // A request is stateless when it carries no connectionID or when it is the connection
        // request that opens one.
        return getConnectionQueryParameter() == null || isConnectRequest();
    }

    private String getConnectionQueryParameter()
    {
        return this.urlParser.getQueryParameter("connectionID");
    }

    @Override
    public boolean isServiceListRequest()
    {
        return this.urlParser.isServiceList();
    }

    @Override
    public boolean isCommitted()
    {
        // Stateless requests always count as committed. Otherwise the commit parameter decides,
        // defaulting to true, so commit=no gives false.
        boolean defaultValue = true;
        if (isStatelessRequest())
        {
            return defaultValue;
        }
        else
        {
            return booleanParameter("commit", true);
        }
    }

    private boolean booleanParameter(String param, boolean defaultValue)
    {
        String parameter = this.urlParser.getQueryParameter(param);
        // An absent parameter gives the default; a present one is true only for "true" in any
        // ASCII case, so "1" or "yes" give false.
        return parameter == null ? defaultValue : ASCIIComparer.equalsIgnoreCase("true", parameter);
    }

    @Override
    public boolean specifiesInlinedSchema()
    {
        return booleanParameter("includeSchema", false);
    }

    @Override
    public int getSequenceNumber()
    {
        final String name = "sequenceNumber";
        final String value = this.urlParser.getQueryParameter(name);
        if (value == null)
        {
            // The parameter is required: absence and non-integer text such as "1.5" both become
            // MalformedURLException, while "12" returns 12.
            throw new MalformedURLException("The request should include a " + name + " parameter");
        }
        try
        {
            return new Integer(value);
        }
        catch (NumberFormatException e)
        {
            throw new MalformedURLException("The value \"" + value + "\" for the " + name +
                " parameter is not a valid integer");
        }
    }

    @Override
    public HttpSession getHttpSession()
    {
        return httpSession;
    }

    @Override
    public String getWebappURL()
    {
        return webappURL;
    }

    @Override
    public boolean hasApplication()
    {
        return this.urlParser.getApplicationName() != null;
    }

    @Override
    public boolean hasContract()
    {
        return contract != null;
    }

    @Override
    public String toString()
    {
        // Calls toString on the method, payload and session directly, so all three must be
        // non-null here.
        return "SData request " +
            "<method>" + method.toString() + "</method>" +
            "<URL>" + urlDigest + "</URL>" +
            "<payload>" + payload.toString() + "</payload>" +
            "<session>" + httpSession.toString() + "</session>";
    }

    @Override
    public boolean specifiesReturnDelta()
    {
        return booleanParameter("returnDelta", false);
    }

    @Override
    public SDataServer getServer()
    {
        return server;
    }

    @Override
    public QueryPayloadControl getQueryPayloadControl()
    {
        return queryPayloadControl;
    }

    @Override
    public String getIfMatch()
    {
        return this.ifMatchHeader;
    }

    /**
     * Set the authorization token.
     * @param token the authorization token
     */
    public void setAuthorizationToken(final String token)
    {
        // Called after construction; until then getAuthorizationToken returns null.
        this.authorizationToken = token;
    }

    @Override
    public String getAuthorizationToken()
    {
        return this.authorizationToken;
    }

    @Override
    public String getAccpacSessionID()
    {
        return accpacSessionID;
    }

    /**
     * Not part of SDataRequest, so callers reach it only through this concrete type.
     */
    public SDataServletContext getsDataContext()
    {
        return sDataContext;
    }

    @Override
    public int getSessionTimeout() {
        return sessionTimeout;
    }
}
