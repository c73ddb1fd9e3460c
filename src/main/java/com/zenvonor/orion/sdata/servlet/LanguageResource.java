/*
 * Serves localized UI strings from UIContentCache through one process-wide instance. initialize
 * must run first. It checks out the UIContent resource kind for a synthetic request through the
 * provider's pool and checks it straight back in, which the trace log describes as making sure the
 * UI content cache is populated. getMessage then checks and normalises the version, language,
 * category and id and reads the cache. Any failure or missing value becomes the text **ERROR**,
 * and only a call made before initialization throws.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.swtservice.UIContentCache;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LanguageResource
{
    private static final Logger LOGGER;
    private static final LanguageResource INSTANCE;
    /**
     * This is set only after ensureCacheIsPopulated returns, so a failed initialize leaves it
     * false and a later call tries again.
     */
    private boolean initialized;
    
    private LanguageResource() {
        this.initialized = false;
    }
    
    public static LanguageResource getInstance() {
        return LanguageResource.INSTANCE;
    }
    
    /**
     * Synchronized so that concurrent callers run the population at most once. Once the instance
     * is initialized, later calls return at once and do not even check sdataProvider for null.
     */
    public synchronized void initialize(final SDataProvider sdataProvider) {
        if (!this.initialized) {
            if (sdataProvider == null) {
                throw new IllegalArgumentException("sdataProvider cannot be null");
            }
            ensureCacheIsPopulated(sdataProvider);
            this.initialized = true;
        }
    }
    
    /**
     * Throws a RuntimeException if no pool serves the request or if the pool yields no UIContent
     * resource kind. The checked-out resource is handed back to the same pool with a 200 response.
     */
    private static void ensureCacheIsPopulated(final SDataProvider sdataProvider) {
        final SDataRequest dummyRequest = new DummyUIContentRequest();
        LanguageResource.LOGGER.trace("Dummy request for making sure UI content cache is populated: {}", dummyRequest.toString());
        final ResourceKindPool pool = sdataProvider.getPool(dummyRequest, null);
        if (pool == null) {
            throw new RuntimeException("Unable to get pool for the request to access UI content");
        }
        final ResourceKind uiContentResource = pool.checkOut(dummyRequest, null);
        if (uiContentResource == null) {
            throw new RuntimeException(String.format("Resource kind %s does not exist", dummyRequest.getResourceKindName()));
        }
        pool.checkIn(uiContentResource, dummyRequest, new ResourceResponseImpl(200), null);
    }
    
    /**
     * Looks the id up under the category -.
     */
    public String getMessage(final String version, final String language, final String id) {
        return this.getMessage(version, language, "-", id);
    }
    
    /**
     * The IllegalStateException for a call before initialize is thrown outside the try, so it
     * reaches the caller. Every other failure is logged through SDataHelper.sdataLog and, like a
     * null cache value, becomes **ERROR**. For example, an id of three spaces trims to empty,
     * getMessageFromCache throws IllegalArgumentException, and the caller gets **ERROR**.
     */
    public String getMessage(final String version, final String language, final String category, final String id) {
        if (!this.initialized) {
            throw new IllegalStateException("LanguageResource must be initialized before getting messages");
        }
        String value = null;
        try {
            value = this.getMessageFromCache(version, language, category, id);
        }
        catch (Throwable t) {
            SDataHelper.sdataLog(LanguageResource.LOGGER, t);
        }
        return (value != null) ? value : "**ERROR**";
    }
    
    /**
     * Version and language are trimmed and passed through ASCIIComparer.toLowerCase. Category and
     * id are only trimmed, so they keep their case in the lookup. A null or blank value for any of
     * the four throws IllegalArgumentException. The null checks all come first, so trim is never
     * called on null.
     */
    private String getMessageFromCache(final String version, final String language, final String category, final String id) {
        if (version == null) {
            throw new IllegalArgumentException("version cannot be null");
        }
        if (language == null) {
            throw new IllegalArgumentException("languageCode cannot be null");
        }
        if (category == null) {
            throw new IllegalArgumentException("category cannot be null");
        }
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        final String lcTrimmedVersion = ASCIIComparer.toLowerCase(version.trim());
        if (lcTrimmedVersion.isEmpty()) {
            throw new IllegalArgumentException("version cannot be empty");
        }
        final String lcTrimmedLanguage = ASCIIComparer.toLowerCase(language.trim());
        if (lcTrimmedLanguage.isEmpty()) {
            throw new IllegalArgumentException("languageCode cannot be empty");
        }
        final String trimmedCategory = category.trim();
        if (trimmedCategory.isEmpty()) {
            throw new IllegalArgumentException("category cannot be empty");
        }
        final String trimmedID = id.trim();
        if (trimmedID.isEmpty()) {
            throw new IllegalArgumentException("id cannot be empty");
        }
        return UIContentCache.getString(lcTrimmedVersion, lcTrimmedLanguage, trimmedCategory, trimmedID);
    }
    
    static {
        // Both static fields are built once when the class initialises, so getInstance needs no
        // locking.
        LOGGER = LoggerFactory.getLogger(LanguageResource.class);
        INSTANCE = new LanguageResource();
    }
    
    /**
     * A minimal SDataRequest for a GET of swtService/$system/-/UIContent, enough for
     * ensureCacheIsPopulated. It has no session, server, URL, payload, paging or filter, and most
     * getters return null, false or fixed values.
     */
    private static class DummyUIContentRequest implements SDataRequest
    {
        private final SDataMethod method;
        private final String applicationName;
        private final String contract;
        private final String dataSet;
        private final String resourceKindName;
        private final List<ResourceElement> resourceElements;
        private final SDataDiagnoses sdataDiagnoses;
        
        /**
         * The single resource element, named after the resource kind, is the element 0 that
         * toString reads back.
         */
        public DummyUIContentRequest() {
            this.resourceElements = new ArrayList<ResourceElement>();
            this.method = SDataMethod.GET;
            this.applicationName = "swtService";
            this.contract = "$system";
            this.dataSet = "-";
            this.resourceKindName = "UIContent";
            this.resourceElements.add(new ResourceElementImpl(this.resourceKindName));
            this.sdataDiagnoses = new SDataDiagnoses();
        }
        
        @Override
        public String getAccpacSessionID() {
            return null;
        }
        
        @Override
        public int getSessionTimeout() {
            return -1;
        }
        
        @Override
        public String getApplicationName() {
            return this.applicationName;
        }
        
        @Override
        public String getAuthorizationToken() {
            return null;
        }
        
        @Override
        public String getConnectionID() {
            return null;
        }
        
        @Override
        public String getContract() {
            return this.contract;
        }
        
        @Override
        public String getDataSet() {
            return this.dataSet;
        }
        
        @Override
        public SDataRequestEntry getEntryPayload() {
            return null;
        }
        
        @Override
        public SDataRequestFeed getFeedPayload() {
            return null;
        }
        
        @Override
        public String getFullURL() {
            return null;
        }
        
        @Override
        public HttpSession getHttpSession() {
            return null;
        }
        
        @Override
        public String getIfMatch() {
            return null;
        }
        
        @Override
        public SDataMethod getMethod() {
            return this.method;
        }
        
        @Override
        public List<OrderByParameter> getOrderByParameters() {
            return null;
        }
        
        @Override
        public PagingControl getPagingControlRequest() {
            return null;
        }
        
        @Override
        public QueryExpression getQueryFilter() {
            return null;
        }
        
        /**
         * Unlike the other optional parts, this returns a new QueryPayloadControl built from three
         * null arguments on each call, instead of null.
         */
        @Override
        public QueryPayloadControl getQueryPayloadControl() {
            return new QueryPayloadControl(null, null, null);
        }
        
        @Override
        public List<ResourceElement> getResourceElements() {
            return this.resourceElements;
        }
        
        @Override
        public String getResourceKindName() {
            return this.resourceKindName;
        }
        
        @Override
        public String getResourceSetURL() {
            return null;
        }
        
        @Override
        public String getResourcesURL() {
            return null;
        }
        
        @Override
        public SDataDiagnoses getSDataDiagnoses() {
            return this.sdataDiagnoses;
        }
        
        @Override
        public int getSequenceNumber() {
            return 0;
        }
        
        @Override
        public SDataServer getServer() {
            return null;
        }
        
        @Override
        public TrackingIDInfo getTrackingIDInfoRequest() {
            return null;
        }
        
        @Override
        public String getWhereClause() {
            return null;
        }
        
        @Override
        public String getWebappURL() {
            return null;
        }
        
        /**
         * Application, contract and data set are all reported as present, and the data set as the
         * default one, matching the fixed values set in the constructor.
         */
        @Override
        public boolean hasApplication() {
            return true;
        }
        
        @Override
        public boolean hasContract() {
            return true;
        }
        
        @Override
        public boolean hasDataset() {
            return true;
        }
        
        @Override
        public boolean hasQueryFilter() {
            return false;
        }
        
        @Override
        public boolean isBatchRequest() {
            return false;
        }
        
        /**
         * Reported as committed, like the stateless and single-resource flags below. The batch,
         * async, connect, schema, service, special and template flags are all false.
         */
        @Override
        public boolean isCommitted() {
            return true;
        }
        
        @Override
        public boolean isAsyncRequest() {
            return false;
        }
        
        @Override
        public boolean isConnectRequest() {
            return false;
        }
        
        @Override
        public boolean isForSingleResource() {
            return true;
        }
        
        /**
         * Never matches any request, itself included.
         */
        @Override
        public boolean isSameRequest(final SDataRequest request) {
            return false;
        }
        
        @Override
        public boolean isSchemaRequest() {
            return false;
        }
        
        @Override
        public boolean isServiceListRequest() {
            return false;
        }
        
        @Override
        public boolean isServiceRequest() {
            return false;
        }
        
        @Override
        public boolean isSpecialRequest() {
            return false;
        }
        
        @Override
        public boolean isTemplateRequest() {
            return false;
        }
        
        @Override
        public boolean specifiesInlinedSchema() {
            return false;
        }
        
        @Override
        public boolean specifiesReturnDelta() {
            return false;
        }
        
        @Override
        public boolean isStatelessRequest() {
            return true;
        }
        
        /**
         * Renders the method and the path .../swtService/$system/-/UIContent inside pseudo-tags
         * for the trace log in ensureCacheIsPopulated.
         */
        @Override
        public String toString() {
            return "SData request <method>" + this.method.toString() + "</method><URL> .../" + this.applicationName + "/" + this.contract + "/" + this.dataSet + "/" + this.resourceElements.get(0).getName() + "</URL>";
        }
        
        @Override
        public boolean hasDefaultDataset() {
            return true;
        }
    }
}
