/*
 * Serves the read-only "orgs" SData resource kind from the organizations in the shared data set.
 * handleRequest answers a schema request from a schema file and sends GET to doGet; other special
 * requests and other methods throw. doGet splits single-entry reads, by key or by navigation, from
 * paged feed queries. Each read builds a fresh SDataOrgs cursor over the Organizations list, and
 * getOrgResponseData turns each organization into a response element.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Organization;
import com.zenvonor.accpac.sm.Organizations;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.FileSchema;
import com.zenvonor.orion.sdata.servlet.IndexedPagingInfo;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.PagingControl;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Accpac Organizations list resource kind
 */
public class OrgsResourceKind implements ResourceKind {

    /**
     * context supplies the shared data set that organizations are read from; applicationContext
     * supplies the schema directory.
     */
    protected SystemResourceContext context;
    protected ApplicationContext applicationContext;
    
    /** The orgs resource name */
    public static final String RESOURCEKIND_PLURAL_NAME = "orgs";
    /** The org resource name */
    private static final String RESOURCEKIND_NAME = "org";
    /** The systemId property name */
    private static final String SYSTEM_ID_PROPERTY_NAME = "systemId";
    /** The type property name */
    private static final String TYPE_PROPERTY_NAME = "type";
    /** The name property name */
    private static final String NAME_PROPERTY_NAME = "name";
    /** The org id property name */
    private static final String ID_PROPERTY_NAME = "id";
    /** The folder used to store schema files */
    private static final String SYSTEM_FOLDER = "system";
    /** The schema file for the orgs resource */
    private static final String ORGS_SCHEMA_FILENAME = "orgs.xsd";

    /**
     * Caps the entries in one feed page. It is also the page size used when the request gives no
     * count, and it is passed as the first value of the returned paging info.
     */
    private static final int MAX_FEED_SIZE = 10;
    
    /** Class constructor. */
    public OrgsResourceKind(
            final ApplicationContext applicationContext,
            final SystemResourceContext context) {
        this.context = context;
        this.applicationContext = applicationContext;
    }
    
    /**
     * Uses this object's identity hash code, written in decimal, as the instance string.
     */
    public String getInstance() {
        return Integer.valueOf(hashCode()).toString();
    }

    public String getName() {
        return RESOURCEKIND_PLURAL_NAME;
    }

    public ResourceResponse handleRequest(
            final SDataRequest request,
            final AsyncStatusListener listener) {
        assert context != null;
        
        if (request.isSpecialRequest()) {
            if (request.isSchemaRequest()) {
                // The schema file path is built from the schema directory, then the "system"
                // folder, then "orgs.xsd".
                String filename = SDataHelper.createFilePath(applicationContext.getSchemaDirectory(), SYSTEM_FOLDER, ORGS_SCHEMA_FILENAME);
                return new SchemaResponse(new FileSchema(filename));

            } else throw new MalformedURLException("The special request is not applicable to the specified resource");

        } else
        switch (request.getMethod()) {
            // GET is the only method handled; any other method throws.
            case GET : return doGet(request);
            default : throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
        }
    }
    
    /**
     * Each request builds its own cursor, and the fields hold only references, so there is nothing
     * to release here.
     */
    public void shutdown() {
    }

    private ResourceResponse doGet(final SDataRequest request) {
        // The singular name becomes the element name of each organization in getOrgResponseData.
        Resource resource = new Resource();
        resource.setName(RESOURCEKIND_NAME);
        resource.setPluralName(RESOURCEKIND_PLURAL_NAME);

        if(request.isForSingleResource()) {

            SDataResponseEntry data = doOrgGet(resource, request);
            // null covers a missing key, a key that matches no organization, and a navigation step
            // past either end of the list.
            if (data == null) throw new NotFoundException("The requested resource or property is not found");
            else return new ResourceResponseImpl(data, HttpServletResponse.SC_OK);

        }
        else {

            // A feed is always returned with status OK, even when it has no entries.
            SDataResponseFeed data = doOrgQuery(resource, request);
            return new ResourceResponseImpl(data, HttpServletResponse.SC_OK);

        }
    }

    private SDataResponseEntry doOrgGet(final Resource resource, final SDataRequest request) {
        List<ResourceElement> elements = request.getResourceElements();
        // Only the last URL element identifies the organization; any earlier elements are ignored
        // here.
        ResourceElement element = elements.get(elements.size() - 1);
        SDataResourceElement body = null;
        // When a navigation is present it takes precedence over a plain key read.
        if (element.getNavigation() != null) {
            // navigated read
            body = doOrgNavigatedRead(resource, element);
        } else {
            // key-based read
            String key = element.getKey();
            // A request without a key gives null, which doGet reports as not found.
            if(key != null) {
                body = doOrgRead(resource, key);
            }
        }
        return (body == null)
            ? null
            : new SDataResponseEntry(body, null, null);
    }

    private SDataResourceElement doOrgRead(Resource resource, String key) {
        // create the org data view
        SDataOrgs orgs = new SDataOrgs(context.getSharedDataSet().getOrganizations());
        SDataResourceElement model = null;
        // doRead leaves the cursor on the matching organization, which get then returns.
        if(orgs.doRead(key)) {
            model = getOrgResponseData(resource, orgs.get());
        }
        return model;
    }

    private SDataResourceElement doOrgNavigatedRead(Resource resource, ResourceElement element) {
        // create the org data view
        SDataOrgs orgs = new SDataOrgs(context.getSharedDataSet().getOrganizations());

        String key = element.getKey();
        SDataResourceElement model = null;
        // The key must match an organization even for FIRST and LAST, which then ignore where it
        // points; an unknown key gives null for every navigation.
        if (orgs.doRead(key)) {
            switch (element.getNavigation()) {
            case NONE:
                if (orgs.doRead(key))
                    model = getOrgResponseData(resource, orgs.get());
                break;
            case NEXT:
                // NEXT returns the entry after the key. With 3 organizations and the key at index
                // 2, goNext checks 3 < 3, which fails, so the result is null.
                if(orgs.doRead(key) && orgs.goNext()) {
                    model = getOrgResponseData(resource, orgs.get());
                }
                break;
            case FIRST:
                // goTop positions before the first entry
                if(orgs.goTop() && orgs.goNext()) {
                    model = getOrgResponseData(resource, orgs.get());
                }
                break;
            case LAST:
                // goBottom positions after the last entry
                if(orgs.goBottom() && orgs.goPrev()) {
                    model = getOrgResponseData(resource, orgs.get());
                }
                break;
            case PREVIOUS:
                // PREVIOUS at index 0 fails because 0 - 1 is below 0, so the result is null.
                if(orgs.doRead(key) && orgs.goPrev()) {
                    model = getOrgResponseData(resource, orgs.get());
                }
                break;
            // Any other navigation value gives null.
            default:
                break;
            }
        }
        return model;
    }

    private SDataResponseFeed doOrgQuery(Resource resource, SDataRequest request) {
        
        // get the paging information from the request
        PagingControl paging = request.getPagingControlRequest();
        
        // create the on demand view
        SDataOrgs orgs = new SDataOrgs(context.getSharedDataSet().getOrganizations());

        // objects to hold the feed data & paging info
        List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
        // Stays null when the requested start lies past the data; the feed is then returned with
        // no paging info.
        IndexedPagingInfo returnedPaging = null;

        // set the views traversal direction
        boolean asc = true;
        
        // start at the begin
        orgs.goTop();
        
        // variables for calculating results
        int current = 0;
        // start is a 0-based position, and limit is the exclusive end of the page.
        int start = 0;
        int limit = 0;
        int count = MAX_FEED_SIZE;
        
        // determine the beginning index of this feed page
        Integer startIndex = paging.getStartIndex();
        if (startIndex != null) {
            // The request's startIndex is 1-based, so startIndex 11 becomes start 10.
            start = startIndex - 1;
        }
        // determine the page size of this feed page
        Integer pcount = paging.getCount();
        if(pcount != null) {
            count = pcount;
            // Larger counts are clamped: a request for 25 entries gets 10. A count of 0 makes
            // limit equal start, so no entries are added.
            if(count > MAX_FEED_SIZE) {
                count = MAX_FEED_SIZE;
            }
        }
        limit = start + count;

        // skip ahead to where we want to start
        while (current < start && (asc ? orgs.goNext() : orgs.goPrev())) {
            // The cursor starts before the first entry at index -1, so after current steps it sits
            // at index current - 1. With start 10 it stops at index 9.
            current++;
        }
        
        // add records to the output feed
        if (current == start) {
            // add up to result limit records to the feed
            while (current < limit && (asc ? orgs.goNext() : orgs.goPrev())) {
                // Worked example with 25 organizations, startIndex 11 and count 25: the loop adds
                // indexes 10 to 19 and ends with current 20, so the paging info gets start 11, 10
                // items and a total of 25. With only 5 organizations, the skip loop stops at
                // current 5, which is not equal to start, so nothing is added.
                current++;
                entries.add(new SDataResponseEntry(getOrgResponseData(resource, orgs.get()), null, null));
            }
            // populate paging information from the queried information
            returnedPaging = new IndexedPagingInfo(MAX_FEED_SIZE, start + 1, current - start, orgs.getCount());
        }

        // return the on demand feed
        return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);

    }

    /**
     * Builds four properties: id, name, type and systemId. The organization's ID also becomes the
     * entry key.
     */
    private SDataResourceElement getOrgResponseData(final Resource resource, final Organization org) {
        List<SDataResourceElement> fields = new ArrayList<SDataResourceElement>();
        String id = org.getID();
        fields.add(new SDataResourceElement(ID_PROPERTY_NAME, id));
        fields.add(new SDataResourceElement(NAME_PROPERTY_NAME, org.getName()));
        assert(org.getType() == Organization.OrganizationType.SYSTEM
            || org.getType() == Organization.OrganizationType.COMPANY) ;
        // SYSTEM is written as "0" and any other type as "1"; the assertion above expects that
        // other type to be COMPANY.
        fields.add(new SDataResourceElement(TYPE_PROPERTY_NAME,org.getType() == Organization.OrganizationType.SYSTEM ? "0" : "1"));
        fields.add(new SDataResourceElement(SYSTEM_ID_PROPERTY_NAME, org.getSystemID()));
        
        // return the org response data
        return new SDataResourceElement(resource.getName(), fields, id, null);
    }

    //
    // On-Demand view using the Sage Accpac Organization view
    //
    private static class SDataOrgs {

        /**
         * index -1 means before the first entry, and getCount() means after the last. get is only
         * valid for indexes 0 to count - 1.
         */
        private final Organizations orgs;
        private int index;

        public SDataOrgs(Organizations orgs) {
            this.index = -1;
            this.orgs = orgs;
        }

        public int getCount() {
            return orgs.getCount();
        }
        
        /**
         * An empty list returns false and leaves the index unchanged.
         */
        public Boolean goTop()
        {
            if(orgs.getCount()==0)
                return false ;
            index=-1 ;
            return true ;
        }

        public Boolean goBottom() {
            
            if(orgs.getCount()==0)
                return false ;
            // Puts the cursor just past the last entry, so the next goPrev lands on the last one.
            index = orgs.getCount();
            return true;
        }

        public Boolean goNext()
        {
            if(orgs.getCount()==0)
                return false ;
            // From -1 this moves to 0. At count - 1, or from the bottom position, it returns false
            // and does not move.
            if((index+1)<getCount()) {
                index++ ;
                return true ;
            }
            return false ;
        }

        public Boolean goPrev()
        {
            if(orgs.getCount()==0)
                return false ;
            // From the bottom position this moves to count - 1. At 0, or from -1, it returns false
            // and does not move.
            if((index-1)>=0) {
                index-- ;
                return true ;
            }
            return false ;
        }

        public Boolean doRead(String key)
        {
            if(orgs.getCount() == 0)
                return false ;
            
            if(null == key)
                return false;

            // This is a linear scan that stops at the first ID matching exactly by equals; on a
            // miss the index stays where it was.
            for (int i=0; i<getCount(); i++) {
                if (orgs.get(i).getID().equals(key)) {
                    index = i;
                    return true;
                }
            }
            return false;
        }

        /**
         * Callers use get only after a successful doRead or step, which leaves the index within 0
         * to count - 1.
         */
        public Organization get() {
            if(orgs.getCount() == 0)
                return null ;
            return orgs.get(index);
        }
    }
}
