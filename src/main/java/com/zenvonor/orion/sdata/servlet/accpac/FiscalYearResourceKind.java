/*
 * Read-only resource for fiscal years and their periods, backed by one view opened at
 * construction. Every request shares that view, so its current record carries over between calls.
 * handleRequest drops stale program errors, answers schema requests from a file and sends GET to
 * doGet. Errors raised along the way are moved into the request diagnoses afterwards. doGet
 * chooses a year read, a navigated read, a period read or a paged feed from the shape of the URL.
 * Each path positions the view, then builds entries from its current record through the
 * fieldElement helpers.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.accpac.sm.ViewKey;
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

public class FiscalYearResourceKind implements ResourceKind {

    private static final Logger logger = LoggerFactory.getLogger(FiscalYearResourceKind.class);
    private static final String FISCALYEARS_XSD_FILENAME = "fiscalyears.xsd";
    private final ResourceContextImpl context;
    private final ApplicationContext applicationContext;
    /**
     * The view is positioned by csfscRead and the go calls, and every response builder reads
     * whatever record it currently sits on.
     */
    private final View csfscView;
    /**
     * Upper bound on the entries in one feed page; it is also reported as the page size.
     */
    private static final int MAX_FEED_SIZE = 10;

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public FiscalYearResourceKind(ApplicationContext applicationContext, ResourceContext context) {
        this.context = (ResourceContextImpl) context;
        this.applicationContext = applicationContext;
        // Opened once, so all requests on this instance share its position.
        this.csfscView = this.context.openView("CS0002");
    }

    public String getName() {
        return "fiscalyear";
    }

    public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
        assert (context != null);

        ResourceResponse response;

        try {
            // Errors left from earlier work are logged and discarded, so they are not reported as
            // this request's diagnoses.
            AccpacHelper.logAndClearErrors(logger, context.getAccpacProgram().getErrors());

            if (request.isSpecialRequest()) {
                if (request.isSchemaRequest()) {
                    // The schema is read from fiscalyears.xsd in the system folder under the
                    // schema directory.
                    String filename = SDataHelper.createFilePath(applicationContext.getSchemaDirectory(), "system", FISCALYEARS_XSD_FILENAME);
                    SDataSchema schema = new FileSchema(filename);
                    return new SchemaResponse(schema);
                } else {
                    throw new MalformedURLException("The special request is not applicable to the specified resource");
                }
            }

            // Only GET is served; the schema check above runs for any method.
            switch (request.getMethod()) {
                case GET:
                    response = doGet(request);
                    break;
                default:
                    throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
            }
        } finally {
            // This runs in finally, so diagnostics are collected even when the request throws.
            request.getSDataDiagnoses().addAll(AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));
        }

        return response;

    }

    private ResourceResponse doGet(SDataRequest request) {
        List<ResourceElement> resourceElements = request.getResourceElements();

        String strPeriod;
        Resource resource;

        // One element, as in fiscalyear('K'), targets a year or a query. Two elements, as in
        // fiscalyear('K')/period('3'), target one period. Any other depth is reported as not
        // found.
        switch (resourceElements.size()) {
            case 1:	// looking for a year or a query
                strPeriod = null;
                resource = fiscalYears(false);
                break;
            case 2: // looking for a specific period
                // The second element must be named period, ignoring case.
                if (resourceElements.get(1).getName().equalsIgnoreCase("period")) {
                    int iPeriod;
                    try {
                        iPeriod = Integer.parseInt(resourceElements.get(1).getKey());
                    } catch (NumberFormatException e) {
                        // a period that is not a number is not a valid period, so say it wasn't found.
                        throw new NotFoundException("The requested resource or property is not found");
                        // We throw an exception so that we don't continue with the rest of this method.
                    }
                    // Only the lower bound is checked here; doRead checks the upper bound against
                    // the year's PERIODS value.
                    if (iPeriod < 1) {
                        // a period less than 1 is not a valid period, so say it wasn't found.
                        throw new NotFoundException("The requested resource or property is not found");
                        // We throw an exception so that we don't continue with the rest of this method.
                    }
                    strPeriod = Integer.toString(iPeriod);
                    resource = fiscalYears(true);
                } else {
                    throw new NotFoundException("The requested resource or property is not found");
                }
                break;
            default:
                throw new NotFoundException("The requested resource or property is not found");
        }

        // The last element decides between a single read and a feed. For period requests that is
        // the period element, while the year key is always taken from the first element.
        ResourceElement re = resourceElements.get(resourceElements.size() - 1);
        if (re.getType() == ResourceElement.Type.Single) {
            SDataResponseEntry entry = null;
            if (re.getNavigation() != null) {
                entry = doNavigatedRead(resource, re, strPeriod);
            } else {
                // A null result is treated as a query predicate. Otherwise the key must have
                // exactly one part.
                String[] strYear = SDataKey.fromSDataForm(resourceElements.get(0).getKey());
                if (strYear == null) {
                    throw new MalformedURLException("Does not support query predicates");
                }
                if (strYear.length != 1) {
                    throw new MalformedURLException("There should only be one element in the key");
                }
                entry = doRead(resource, strYear[0], strPeriod);
            }
            // doRead returns null when the year is missing or the period lies outside 1..PERIODS.
            if (entry == null) {
                throw new NotFoundException("The requested resource or property is not found");
            }
            return new ResourceResponseImpl(entry, 200);
        } else {
            // Anything other than a single element becomes a feed. doQuery builds its own resource
            // with periods and does not use strPeriod.
            return new ResourceResponseImpl(doQuery(request), 200);
        }
    }

    private SDataResponseEntry doNavigatedRead(Resource resource, ResourceElement element, String strPeriod) {
        ResourceElement.Navigation navigation = element.getNavigation();

        boolean found = false;
        switch (navigation) {
            case NONE:
            case PREVIOUS:
            case NEXT:
                assert (strPeriod == null);
                // assign key using value from element and navigate
                String key = element.getKey();
                // Relative moves start from the year named by the element key. The view reads that
                // year, then steps one record back or forward from it.
                if (csfscRead(key)) {
                    switch (navigation) {
                        case NONE:
                            found = true;
                            break;
                        case PREVIOUS:
                            found = csfscView.goPrev();
                            break;
                        case NEXT:
                            found = csfscView.goNext();
                            break;
                        default:	// Can't get there
                            break;
                    }
                }
                break;
            case FIRST:
                // FIRST and LAST ignore the key and move to the view's first or last record.
                found = csfscView.goTop();
                break;
            case LAST:
                found = csfscView.goBottom();
                break;
            default:	// Shouldn't be there
                found = false;
                break;
        }
        // Once positioned, a null period yields the year entry; otherwise the result is the entry
        // for that period, built from the current record's period fields.
        return found ? (strPeriod == null) ? getYearResponseData(resource) : new SDataResponseEntry(getPeriodResponse(fiscalPeriods(), strPeriod), null, null) : null;
    }

    private SDataResponseEntry doRead(Resource resource, String strYear, String strPeriod) {
        SDataResponseEntry entry = null;
        if (csfscRead(strYear)) {
            if (strPeriod != null) {
                // PERIODS holds the year's period count. With 12 periods, a request for period 13
                // leaves entry null, and doGet reports not found.
                ViewField periodsField = csfscView.getFields().get("PERIODS");
                int iPeriod = Integer.parseInt(strPeriod);
                int iPeriods = Integer.parseInt(periodsField.getValue().toString());
                if (iPeriod <= iPeriods && iPeriod >= 1) {
                    entry = new SDataResponseEntry(getPeriodResponse(fiscalPeriods(), strPeriod), null, null);
                }
            } else {
                entry = getYearResponseData(resource);
            }
        }
        return entry;
    }

    /**
     * Builds one page of years. It puts the view on the first record, skips startIndex - 1
     * records, then emits up to count entries, capped at MAX_FEED_SIZE, moving one record after
     * each entry.
     */
    private SDataResponseFeed doQuery(SDataRequest request) {
        PagingControl paging = request.getPagingControlRequest();
        String strWhere = request.getWhereClause();
        Resource resource = fiscalYears(true);
        boolean asc = true;
        boolean skipOne = false;
        List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
        IndexedPagingInfo returnedPaging = null;
        if (strWhere == null) {
            if (asc) {
                if (!csfscView.goTop()) {
                    return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
                }
            } else {
                if (!csfscView.goBottom()) {
                    return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
                }
            }
        } else {
            if (!csfscRead()) {
                return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
            }
            if (skipOne) {
                if (asc) {
                    if (!csfscView.goNext()) {
                        return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
                    }
                } else {
                    if (!csfscView.goPrev()) {
                        return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
                    }
                }
            }
        }
        int iCurrent = 0;
        int iStart = 0;
        int iLimit = 0;
        int iCount = MAX_FEED_SIZE;
        //
        Integer startIndex = paging.getStartIndex();
        if (startIndex != null) {
            // startIndex is 1-based, so startIndex 11 skips 10 records.
            iStart = startIndex.intValue() - 1;
        }
        Integer pcount = paging.getCount();
        if (pcount != null) {
            iCount = pcount.intValue();
            // A count of 50 is cut down to 10, and a missing count also means 10.
            if (iCount > MAX_FEED_SIZE) {
                iCount = MAX_FEED_SIZE;
            }
        }
        // With startIndex 11 and count 5, iStart is 10 and iLimit is 15, so records 11 through 15
        // are emitted.
        iLimit = iStart + iCount;
        //
        // skip to beginning of requested page
        while (iCurrent < iStart) {
            // goTop already sits on the first record, so the extract loop emits before it moves.
            boolean okay = asc ? csfscView.goNext() : csfscView.goPrev();
            if (!okay) {
                break;
            }
            iCurrent++;
        }
        // Equality means the view reached the start of the page. If the records ran out first, the
        // feed comes back empty with no paging info.
        if (iCurrent == iStart) {
            // Errors from the skip moves go to the request's diagnoses now, so the errors attached
            // to each entry below cover only that entry.
            request.getSDataDiagnoses().addAll(AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));
            //
            // extract page
            boolean okay = true;
            while (okay && iCurrent < iLimit) {
                iCurrent++;
                entries.add(getYearResponseData(resource));
                okay = asc ? csfscView.goNext() : csfscView.goPrev();
            }
            //
            // return info
            returnedPaging = new IndexedPagingInfo(MAX_FEED_SIZE, iStart + 1, iCurrent - iStart,
                    csfscView.getFilterCount(""));
        }
        // For a page that was extracted, the paging info reports MAX_FEED_SIZE, the 1-based start,
        // iCurrent - iStart and the view's filter count as the total. With 13 records and
        // startIndex 11, three entries are emitted.
        return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
    }

    /**
     * The year fields come from the current record, and view field FSCYEAR is published as YEAR.
     * Errors raised while the entry is built are attached to the entry itself.
     */
    private SDataResponseEntry getYearResponseData(Resource resource) {
        List<SDataResourceElement> fields = new ArrayList<SDataResourceElement>();
        fields.add(fieldElement("YEAR", "FSCYEAR"));
        fields.add(fieldElement("PERIODS"));
        fields.add(fieldElement("QTR4PERD"));
        fields.add(fieldElement("ACTIVE"));
        // Only a resource built with periods gets the nested period list. Year reads in doGet omit
        // it, while feed entries include it.
        if (resource.hasChildren()) {
            for (Resource childResource : resource.getChildResources()) {
                if (childResource.getName().equalsIgnoreCase("fiscalperiod")) {
                    fields.add(getPeriodsResponse(childResource));
                }
            }
        }
        return new SDataResponseEntry(new SDataResourceElement(resource.getName(), fields), null, null,
                AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));
    }

    private SDataResourceElement getPeriodsResponse(Resource resource) {
        List<SDataResourceElement> periods = new ArrayList<SDataResourceElement>();
        // One period element is built for each period, numbered 1 up to PERIODS; a value of 13
        // gives periods 1 through 13.
        int iPeriods = Integer.parseInt(csfscView.getFields().get("PERIODS").getValue().toString());
        for (int i = 1; i <= iPeriods; i++) {
            periods.add(getPeriodResponse(resource, Integer.valueOf(i).toString()));
        }

        return new SDataResourceElement(resource.getPluralName(), periods);
    }

    private SDataResourceElement getPeriodResponse(Resource resource, String period) {
        List<SDataResourceElement> fields = new ArrayList<SDataResourceElement>();
        fields.add(new SDataResourceElement("PERIOD", period));
        // Period dates sit in numbered view fields, so period 3 reads BGNDATE3 and ENDDATE3.
        fields.add(periodField("STARTDATE", "BGNDATE", period));
        fields.add(periodField("ENDDATE", "ENDDATE", period));

        // The period number also serves as the element's key.
        return new SDataResourceElement(resource.getName(), fields, period, null);
    }

    private SDataResourceElement fieldElement(String strField) {
        ViewField viewField = csfscView.getFields().get(strField);
        return fieldElement(viewField.getName(), viewField);
    }

    private SDataResourceElement fieldElement(String strDocumentField, String strViewVield) {
        ViewField viewField = csfscView.getFields().get(strViewVield);
        return fieldElement(strDocumentField, viewField);
    }

    private SDataResourceElement fieldElement(String strDocumentField, ViewField viewField) {
        // List-type fields publish their presentation-list text instead of the raw value.
        if (viewField.getPresentationType() == ViewField.ViewFieldPresentationType.List) {
            return new SDataResourceElement(strDocumentField, viewField.getPresentationList().getFieldString());
        } else {
            return new SDataResourceElement(strDocumentField, ViewHelper.valueAsString(viewField));
        }
    }

    private SDataResourceElement periodField(String strDocumentField, String strViewField, String strPeriod) {
        return fieldElement(strDocumentField, strViewField + strPeriod);
    }

    /**
     * Names the resource fiscalyear, with plural fiscalyears, and optionally adds the fiscalperiod
     * child.
     */
    private Resource fiscalYears(Boolean hasPeriods) {
        Resource resource = new Resource();
        resource.setName(getName());
        resource.setPluralName(getName() + 's');
        if (hasPeriods) {
            resource.addChildResource(fiscalPeriods());
        }

        return resource;
    }

    private static Resource fiscalPeriods() {
        Resource resource = new Resource();
        resource.setName("fiscalperiod");
        resource.setPluralName("fiscalperiods");

        return resource;
    }

    protected boolean csfscRead() {

        // no trivial entry point...
        return false;
    }

    /**
     * Sets the first field of the view's first key from the given key and reads that record. The
     * result tells whether the year exists, and doNavigatedRead steps from the record read here.
     */
    protected boolean csfscRead(String key) {
        // bail out if nothing specified
        if (key == null || key.isEmpty()) {
            // A null or empty key reads nothing, so the caller reports not found.
            return false;
        }

        // initialize key field
        ViewKey viewKey = csfscView.getKeys().get(0);
        ViewField f = viewKey.getField(0);
        if (f.getType() == ViewField.ViewFieldType.Int) {
            // Integer key fields take a Short, so a non-numeric or out-of-range key throws
            // NumberFormatException here.
            viewKey.getField(0).setValue(Short.valueOf(key), false);
        } else {
            viewKey.getField(0).setValue(key, false);
        }

        // perform read
        return csfscView.read(false);
    }

    public void shutdown() {
    }

    public String getInstance() {
        // The value is derived from hashCode, which this class does not override.
        return Integer.valueOf(hashCode()).toString();
    }
}
