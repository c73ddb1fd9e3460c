package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Abstraction that represents a request made to a SData server.
 */
public interface SDataRequest
{

    /**
     * Permissible method types.
     */
    public enum SDataMethod {
        /** POST operation */
        POST,
        /** GET operation */
        GET,
        /** PUT operation */
        PUT,
        /** DELETE operation */
        DELETE
    }

    /**
     * Returns whether this request has contract or not.
     * @return true if it has contract, false otherwise
     */
    boolean hasContract();

    /**
     * Returns whether this request has application name or not.
     * @return true if it has application name, false otherwise
     */
    boolean hasApplication();

    /**
     * Return the name of the contract for this request; null if this request does not
     * relate to any contract (contracts are equivalent to resource kind groups).
     * @return contract
     */
    String getContract();

    /**
     * return the name of the dataset for this request; null if this request does not
     * relate to any dataset (datasets are equivalent to SData application data sources).
     * @return dataset
     */
    String getDataSet();

    /**
     * Return the name of the resource kind for this request; null under certain
     * circumstances
     * @return resource kind
     */
    String getResourceKindName();

    /**
     * Gets the method of this request.
     * @return Http method
     */
    SDataMethod getMethod();

    /**
     * Return the feed for this request, for ATOM requests; null for other requests.
     * @return feed
     */
    SDataRequestFeed getFeedPayload();

    /**
     * Return the entry payload for this request, for ATOM requests; null for other requests.
     * @return entryPayload
     */
    SDataRequestEntry getEntryPayload();

    /**
     * Return the chain of resource elements for this request; null for requests not
     * concerned with resource elements
     * @return resourceElements
     */
    List<ResourceElement> getResourceElements();

    /**
     * Return the paging control specified by this request; null if none specified.
     * @return PageControl
     */
    PagingControl getPagingControlRequest();

    /**
     * Return the tracking ID information specified by the request; null if none specified.
     * @return TrackingIDInfo
     */
    TrackingIDInfo getTrackingIDInfoRequest();

    /**
     * Get the relative resource URL for this request.
     * @return  resources relative url
     */
    String getResourcesURL();

    /**
     * Get the full resource URL for this request. This includes
     * the protocol, domain, port, application, and resources.
     * @return Resource url
     */
    String getFullURL();

    /**
     * Get the full resource set URL for this request.
     * A virtual resource set is a resource set that is filterable.
     * @return Resource set URL
     */
    String getResourceSetURL();

    /**
     * Return the diagnoses associated with constructing this request object.
     * @return SDataDiagnoses
     */
    SDataDiagnoses getSDataDiagnoses();

    /**
     * Return whether this is a special request.
     * @return true if it is a special requeset, false otherwise.
     */
    boolean isSpecialRequest();

    /**
     * Return whether this request is to retrieve a schema.
     * @return true if it is a schema request, false otherwise.
     */
    boolean isSchemaRequest();

    /**
     * Return whether this request is to retrieve a service.
     * @return true if it is a service request, false otherwise.
     */
    boolean isServiceRequest();

    /**
     * Return whether this request is to retrieve a template.
     * @return true if it is a template request, false otherwise.
     */
    boolean isTemplateRequest();

    /**
     * Return whether this request is to perform a batch operation.
     * @return true if it is a batch operation request, false otherwise.
     */
    boolean isBatchRequest();

    /**
     * Return the where clause for this request i.e. filtering rules.
     * @return where clause
     */
    String getWhereClause();

    /**
     * Return the query expression for this request.
     * @return QueryExpression
     */
    QueryExpression getQueryFilter();

    /**
     * Return whether this request has filtering rules or not.
     * @return true if this request has filtering rules, false otherwise.
     */
    boolean hasQueryFilter();

    /**
     * Get the order by parameters for this request
     * @return order by parameters
     */
    List<OrderByParameter> getOrderByParameters();

    /**
     * Return whether this request specifies a dataset
     * (datasets are equivalent to SData application data sources).
     * @return whether this request is related to a dataset or not.
     */
    boolean hasDataset();

    /**
     * Return whether this is the default dataset.
     * @return true if it is the default dataset, false otherwise.
     */
    boolean hasDefaultDataset();

    /**
     * Return whether this is an asynchronous request.
     * @return true if it is an asynchronous request, false otherwise.
     */
    boolean isAsyncRequest();

    /**
     * Return whether this is a request for single resource.
     * @return true if this is a request for single resource, false otherwise.
     */
    boolean isForSingleResource();

    /**
     * Return whether this object represents the same request as given request.
     * @param other The other request
     * @return true if it is the same request, false otherwise.
     */
    boolean isSameRequest(SDataRequest other);

    /**
     * Gets the application name.
     * @return Application name
     */
    String getApplicationName();

    /**
     * Return whether this is a request to connect to a dataset.
     * @return true if this request is a request to connect to a dataset, false otherwise.
     */
    boolean isConnectRequest();

    /**
     * Gets the connection ID of this request; if it is not a valid
     * request, then a @c MalformedURLException will be thrown.
     * @return connection ID
     */
    String getConnectionID();

    /**
     * Return whether this is a stateless request.
     * @return true if this is a stateless request, false otherwise.
     */
    boolean isStatelessRequest();

    /**
     * Return whether this request asks for a service list.
     * @return true if this request asks for a service list, false otherwise.
     */
    boolean isServiceListRequest();

    /**
     * Return if the request is to end the transaction by committing it, or rolling it back.
     * @return  true if committing, false otherwise.
     */
    boolean isCommitted();

    /**
     * Returns whether the request contains the includeSchema parameter.
     * @return  true if contains the includeSchema parameter, false otherwise.
     */
    boolean specifiesInlinedSchema();

    /**
     * Get the sequence number of this request.
     * @return sequence number
     */
    int getSequenceNumber();

    /**
     * Gets the HTTP session.
     * @return Http session
     */
    HttpSession getHttpSession();

    /**
     * Gets the webapp URL.
     * @return Webapp URL
     */
    String getWebappURL();

    /**
     * Get the ifMatch header
     * @return the ifMatch header
     */
    String getIfMatch();
    /**
     * Get pay load control info
     * @return pay load control info
     */
    QueryPayloadControl getQueryPayloadControl();

    /**
     * Get the authorization token
     * @return the authorization token
     */
    String getAuthorizationToken();

    /**
     * Get the accpacSessionID from request.
     * @return accpacSessionID
     */
    String getAccpacSessionID();

    /** .
     * @return The interval inactive time before timeout for HTTP sessions
    * An interval value of zero or less indicates that HTTP session
    * will never timeout
     */
    int getSessionTimeout();

    /** Is return set
     * @return returnDelta
     */
    boolean specifiesReturnDelta();

    /** Get  SDataRequest Server
     * @return SDataRequest Server
     */
    SDataServer getServer();
}
