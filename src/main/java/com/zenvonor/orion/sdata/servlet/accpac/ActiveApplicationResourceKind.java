package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ActiveApplication;
import com.zenvonor.accpac.sm.ActiveApplications;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.FileSchema;
import com.zenvonor.orion.sdata.servlet.IndexedPagingInfo;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.PagingControl;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataKey;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The list of active applications.
 */
public class ActiveApplicationResourceKind implements ResourceKind {

    /*
     * Resource specific logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ActiveApplicationResourceKind.class);

    /**
     * The directory name for the system schemas directory.
     */
    private static final String SYSTEM_DIRECTORY = "system";

    /**
     * The filename of the file containing the active applications schema.
     */
    private static final String ACTIVEAPPLICATIONS_XSD_FILENAME = "activeapplications.xsd";

    /**
     * The maximun number of entries that can retrieved per request.
     */
    private static final int MAX_FEED_SIZE = 10;

    /**
     * The resource context instance pertaining to an active applications resource kind.
     */
    private final ResourceContextImpl context;

    /**
     * The application context instance pertaining to an active applications resource kind.
     */
    private final ApplicationContext applicationContext;

    /**
     * Construction
     * @param applicationContext The hosted application context.
     * @param context The hosted resource context.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public ActiveApplicationResourceKind(ApplicationContext applicationContext, ResourceContext context) {
        // Any context that is not a ResourceContextImpl fails here with a ClassCastException.
        this.context = (ResourceContextImpl) context;
        this.applicationContext = applicationContext;
    }

    /*
     * (non-Javadoc)
     * @see ResourceKind#getName()
     */
    @Override
    public String getName() {
        return "activeapplication";
    }

    /*
     * (non-Javadoc)
     * @see ResourceKind#handleRequest(SDataRequest, AsyncStatusListener)
     */
    @Override
    public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
        assert context != null;

        ResourceResponse response;
        try {
            // Clear the Accpac error stack...
            AccpacHelper.logAndClearErrors(logger, context.getAccpacProgram().getErrors());

            if (request.isSpecialRequest()) {

                if (request.isSchemaRequest()) {
                    // Handle the schema request.
                    String filename = SDataHelper.createFilePath(applicationContext.getSchemaDirectory(),
                            SYSTEM_DIRECTORY, ACTIVEAPPLICATIONS_XSD_FILENAME);
                    SDataSchema schema = new FileSchema(filename);
                    // Returning from inside the try still runs the finally block, so schema
                    // responses also collect diagnoses.
                    return new SchemaResponse(schema);
                }

                 throw new MalformedURLException("The special request is not applicable to the specified resource");
            }

            switch (request.getMethod()) {
                case GET:
                    response = doGet(request);
                    break;

                default:
                    throw new NotSupportedHttpMethodException(
                            "The request cannot be executed via the specified HTTP method");
            }
        } finally {
            // This runs on success and on exceptions alike, so errors raised during the request
            // always reach the request's diagnoses.
            request.getSDataDiagnoses().addAll(
                    AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));
        }

        return response;
    }

    /*
     * (non-Javadoc)
     * @see ResourceKind#getInstance()
     */
    @Override
    public String getInstance() {
        // The instance id is the identity hash code, so it differs between instances and between
        // runs.
        return Integer.valueOf(hashCode()).toString();
    }

    /**
     * Handles GET requests.
     * @param request The current request.
     * @return The resulting data.
     */
    private ResourceResponse doGet(final SDataRequest request) {
        Resource resource = new Resource();
        resource.setName( getName() );
        resource.setPluralName(getName()+"s");

        if (request.isForSingleResource()) {
            SDataResponseEntry data = doAppGet(resource, request);
            if (data == null) {
                throw new NotFoundException("The requested resource or property is not found");
            }
            return new ResourceResponseImpl(data, 200);
        } else {
            SDataResponseFeed data = doAppQuery(resource, request);
            return new ResourceResponseImpl(data, 200);
        }
    }

    private SDataResponseEntry doAppGet(Resource resource, SDataRequest request) {

        List<ResourceElement> elements = request.getResourceElements();
        // Only the last URL element decides which application is read.
        ResourceElement element = elements.get(elements.size() - 1);
        if (element.getNavigation() != null) {
            return doAppRead(resource, element);
        }

        String appID = element.getKey();
        if (appID != null) {
            // A key alone reads the application with sequence "00".
            return doAppRead(resource, appID, "00");
        }

        return null;
    }

    private SDataResponseEntry doAppRead(Resource resource, String appID, String sequence) {
        SDataApps apps = new SDataApps(context.getAccpacProgram().getActiveApplications());
        SDataResponseEntry model = null;

        if (apps.doRead(appID, sequence)) {
            model = getAppResponseData(resource, apps.get());
        }
        return model;
    }

    private SDataResponseEntry doAppRead(Resource resource, ResourceElement element) {
        SDataApps apps = new SDataApps(context.getAccpacProgram().getActiveApplications());
        String appID = element.getKey();
        String sequence = "00";

        SDataResponseEntry model = null;

        // The record must exist before navigating, so an unknown key returns null and becomes 404
        // even for FIRST or LAST.
        if (apps.doRead(appID, sequence)) {

            switch (element.getNavigation()) {
                case NONE:
                    if (apps.doRead(appID, sequence)) {
                        model = getAppResponseData(resource, apps.get());
                    }
                    break;

                case NEXT:
                    if (apps.doRead(appID, sequence) && apps.goNext()) {
                        model = getAppResponseData(resource, apps.get());
                    }
                    break;

                case FIRST:
                    // goTop sets the cursor to -1, before the first element, so goNext moves it
                    // onto the first element before the get below.
                    if (apps.goTop() && apps.goNext()) {
                        model = getAppResponseData(resource, apps.get());
                    }
                    break;

                case LAST:
                    // goBottom sets the cursor to the count, past the last element, so goPrev
                    // moves it onto the last element before the get below.
                    if (apps.goBottom() && apps.goPrev()) {
                        model = getAppResponseData(resource, apps.get());
                    }
                    break;

                case PREVIOUS:
                    if (apps.doRead(appID, sequence) && apps.goPrev()) {
                        model = getAppResponseData(resource, apps.get());
                    }
                    break;

                default:
                    break;
            }

        }
        return model;
    }

    /**
     * Handles a query.
     * @param resource Sdata resource object.
     * @param request The current request.
     * @return The results to show.
     */
    private SDataResponseFeed doAppQuery(
            Resource resource, SDataRequest request) {

        PagingControl paging = request.getPagingControlRequest();
        String where = request.getWhereClause();

        SDataApps apps = new SDataApps(context.getAccpacProgram().getActiveApplications());
        List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
        IndexedPagingInfo returnedPaging = null;

        // Both flags are constants, so the query always walks forward and never skips a record.
        boolean skipOne = false;
        boolean asc = true;

        //
        //  Go through a regular list of records with regular paging processing.
        //
        if (where == null) {
            if ( asc ? apps.goTop() : apps.goBottom() ) {
                //  fall through and prepare for processing
            } else {
                //  there are no records.
                return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
            }
        } else {
            // The keyless doRead always returns false, so any where clause produces an empty feed.
            if (apps.doRead()
                    && (!skipOne || (asc ? apps.goNext() : apps.goPrev()))) {
                //  fall through and prepare for processing
            } else {
                //  Default to nothing processed
                return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
            }
        }

        //
        //  **************************** PAGING ************************************
        //  Walk through all the results until we get to the first record we normally want.
        //
        int current = 0; // name of the counter : current record ID
        int start =  0;  //  name of the counted Integer: start has the starting index.
        int limit =  0;  //  name of the counted Integer: limit has the maximum record count.
        int count =  MAX_FEED_SIZE; //  this is the default count.

        // For example, startIndex 11 with count 5 gives start 10 and limit 15, returning entries
        // 11 to 15.
        Integer startIndex = paging.getStartIndex();
        if (startIndex != null)
        {
             //  This index is 1 based.
             start = startIndex - 1;
        }
        
        Integer pcount = paging.getCount();
        if (pcount != null) {
            // set the count and see if we have to process more than
            // the maximum accepted.
            count = pcount;
            // Requested counts are capped at MAX_FEED_SIZE, so asking for 50 returns at most 10.
            if (count > MAX_FEED_SIZE)
            {
                count = MAX_FEED_SIZE;
            }
        }

        //  The limit is 0 based, like start.
        limit = start + count;

        // The cursor begins at -1 after goTop, so each step here skips one record before the
        // returned range.
        while ((current < start) && (asc ? apps.goNext() : apps.goPrev())) {
            ++current;
        }

        //  If the current number of records moved is inferior to the start, we have
        //  reached the end of the the accepted returning entries.
        if (current == start) {

            request.getSDataDiagnoses().addAll(
                    AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));

            //  We are higher than the start but we have yet to have reached teh limit. We can
            //  keep adding to the returning list until we hit the limit.
            while ((current < limit) && (asc ? apps.goNext() : apps.goPrev())) {
                ++current;
                entries.add(getAppResponseData(resource, apps.get()));
            }

            // The page size reported is always MAX_FEED_SIZE, not the requested count, and the
            // returned count is the number of entries actually added.
            returnedPaging = new IndexedPagingInfo(MAX_FEED_SIZE, start + 1, (current - start), apps.getCount());
        }
         return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
    }

    /**
     * Converts an Accpac Active Application into something SData can recognize.
     * @param app The Accpac Active Application.
     * @param resource SData resource object.
     * @return The active application formated in a SDataResponseEntry.
     */
    private SDataResponseEntry getAppResponseData(Resource resource, ActiveApplication app) {
        // name/value pairs which represent the fields.
        List<SDataResourceElement> fields = new ArrayList<SDataResourceElement>();
        String appID = app.getAppID();
        String sequence = app.getSequence();
        String key = SDataKey.toSDataForm(appID, sequence);

        // Set all the properties one by one.
        fields.add(new SDataResourceElement("ID", appID));
        fields.add(new SDataResourceElement("SEQUENCE", sequence));
        fields.add(new SDataResourceElement("SELECTOR", app.getSelector()));
        fields.add(new SDataResourceElement("VERSION", app.getAppVersion()));
        fields.add(new SDataResourceElement("DATALEVEL", Integer.valueOf(app.getDataLevel()).toString()));

        // Check for errors in the error stack.
        // Convert into SDATA diagnosis.
        // Return entry
        return new SDataResponseEntry(
                        new SDataResourceElement(resource.getName(), fields, key, null), 
                        null, key, 
                        AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));
    }

    /**
     * Nothing to release.
     */
    @Override
    public void shutdown() {
    }

    /**
     * Cursor-style wrapper over Accpac's ActiveApplications list.
     */
    private static class SDataApps {
        private ActiveApplications apps = null;
        /**
         * -1 means before the first element; only goNext or doRead move it to a valid position.
         */
        private int index = -1;

        private SDataApps(ActiveApplications apps) {
            this.apps = apps;
        }

        private int getCount() {
            return apps.getCount();
        }

        private boolean goTop() {
            if (null == apps) {
                return false;
            }

            index = -1;
            return true;
        }

        private Boolean goBottom() {
            if (null == apps) {
                return false;
            }

            index = getCount();
            return true;
        }

        private Boolean goNext() {
            if (null == apps) {
                return false;
            }

            // The cursor never moves past the last index, so at the end it stays put and returns
            // false.
            if (index + 1 < getCount()) {
                index++;
                return true;
            }

            return false;
        }

        private Boolean goPrev() {
            if (null == apps) {
                return false;
            }

            if (index - 1 >= 0) {
                index--;
                return true;
            }

            return false;
        }

        private boolean doRead() {
            // Reading without a key is not supported.
            return false;
        }

        private boolean doRead(String appID, String sequence) {
            if (null == apps) {
                return false;
            }

            if (null == appID || null == sequence) {
                return false;
            }

            for (int i = 0; i < getCount(); i++) {
                // The comparison ignores case for both the application id and the sequence; the
                // first match wins.
                if (apps.get(i).getAppID().equalsIgnoreCase(appID)
                        && apps.get(i).getSequence().equalsIgnoreCase(sequence)) {
                    index = i;
                    return true;
                }
            }

            return false;
        }

        private ActiveApplication get() {
            if (null == apps) {
                return null;
            }

            // The current index is not checked here, so a call straight after goTop or goBottom
            // passes an out-of-range index.
            return apps.get(index);
        }
    }
}
