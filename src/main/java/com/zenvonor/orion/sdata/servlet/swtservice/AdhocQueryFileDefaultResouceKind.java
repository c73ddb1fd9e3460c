/*
 * Provides the shared request handling for read-only ad hoc query resource kinds, whose data is a
 * fixed field list and an in-memory table of string rows supplied by subclasses. handleRequest
 * answers schema requests from getAllFields and sends plain GET requests through doGet,
 * doFeedQuery and getFeedByIndex. That last step loads every row via getAllRecords and keeps those
 * matching the request's filter as judged by evaluateRecord. It turns the requested page of
 * matches into feed entries whose fields are paired with row columns by position.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.IndexedPagingInfo;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.MalformedURLQueryException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.PagingControl;
import com.zenvonor.orion.sdata.servlet.PagingInfo;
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
import com.zenvonor.swt.common.filter.Operator;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.ArrayList;
import java.util.List;

public abstract class AdhocQueryFileDefaultResouceKind implements ResourceKind {
    protected final ApplicationContext context;
    /**
     * Set once in the constructor from the servlet configuration path and exposed to subclasses
     * through getAdhocFolderPath.
     */
    private String m_strAdhocFolderPath;

    protected abstract List<QDFFieldDefinition> getAllFields();

    protected abstract String[][] getAllRecords(Program program,SDataRequest request);

    protected String getAdhocFolderPath() {
        return m_strAdhocFolderPath;
    }

    public AdhocQueryFileDefaultResouceKind(ApplicationContext applicationContext) {
        this.context = applicationContext;

        String strPath = applicationContext.getServletContext().getConfigurationPath();
        m_strAdhocFolderPath = SDataHelper.createFilePath(strPath, "SageERP", "inquiry60a");
    }

    @Override
    public String getInstance() {
        return Integer.valueOf(this.hashCode()).toString();
    }

    @Override
    public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {

        ResourceResponse ret = null;
        try {
            SDataRequest.SDataMethod sDataMethod = request.getMethod();
            // Special requests are checked before the method, so a schema request is answered
            // whatever its HTTP method; any other special request is rejected.
            if (request.isSpecialRequest()) {
                if (request.isSchemaRequest()) {
                    return new SchemaResponse(new AdhocQueryFileSchemaDefaultImpl(this.getName(), this.getAllFields()));
                } else {
                    throw new MalformedURLException(("The special request is not applicable to the specified resource"));
                }
            }

            switch (sDataMethod) {
                case GET:
                    ret = doGet(request);
                    break;
                default:
                    throw new NotSupportedHttpMethodException(("The request cannot be executed via the specified HTTP method"));
            }

            return ret;
        } catch (RuntimeException e) {
            // Any unexpected exception will reach here
            throw e;
        }
    }

    @Override
    public void shutdown() {
        // No resources are held.
    }

    /**
     * Builds one entry element by pairing field i of getAllFields with record[i], so the record
     * needs at least as many columns as there are fields or the loop throws. The entry URL is a
     * fixed string with the id appended in parentheses.
     */
    private SDataResourceElement fillResultSetResourceElement(String[] record) {

        List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
        for (int i = 0; i < this.getAllFields().size(); i++) {
            SDataResourceElement element = new SDataResourceElement(this.getAllFields().get(i).getName(), record[i]);
            contents.add(element);
        }

        String key = record[0]; // first column is the id and must be unique
        return new SDataResourceElement("adhocquery", contents, key,"http://localhost:8888/sdata/sageERP/accpac/SAMINC/adhocquery(" + key + ")");
    }

    /**
     * Evaluate one record to see if it matches the specified expression.
     *
     * @param expression the expression to be evaluated
     * @param record the record to be evaluated
     * @return true if record matches the expression; false otherwise
     */
    boolean evaluateRecord(QueryExpression expression, String[] record) {

        // Walks the expression tree recursively. Equals nodes compare one field, And nodes combine
        // two subtrees, and any other operator raises MalformedURLQueryException.
        Operator op = (Operator) expression.getValue();
        switch (op.getCode()) {
            case Equals:
                final String strFldName = expression.getChildren().get(0).toString();
                final String strValue = expression.getChildren().get(1).toString();
                for (int i = 0; i < this.getAllFields().size(); i++) {
                    QDFFieldDefinition fd = this.getAllFields().get(i);
                    // Field names match case-insensitively after trimming, but values must match
                    // exactly after trimming. So a field name "TYPE" finds the type column, but a
                    // value "public" does not match "Public".
                    if (strFldName.trim().equalsIgnoreCase(fd.getName().trim())) {
                        return record[i].trim().equals(strValue.trim());
                    }
                }
                // Reached only when no field has the given name.
                throw new RuntimeException("Invalid field name " + strFldName + " in the expression");

            case And:
                // Both sides are evaluated before combining, so an invalid field name on the right
                // still throws even when the left side is false.
                boolean bLTermResult = evaluateRecord(expression.getChildren().get(0), record);
                boolean bRTermResult = evaluateRecord(expression.getChildren().get(1), record);
                return bLTermResult && bRTermResult;

            default:
                throw new MalformedURLQueryException(String.format("cannot convert operator %s", op.getText()));
        }
    }

    private IndexedPagingInfo getFeedByIndex(SDataRequest request, PagingControl paging, List<SDataResponseEntry> entries) {

        boolean lastPage = paging.isLastPage();
        IndexedPagingInfo returnedPaging = null;

        // Get the filter expression from request object
        QueryExpression queryExp = request.getQueryFilter();
        Program program = this.context.getProgramFromRequest(request);
        String[][] records = this.getAllRecords(program,request);
        // Returning early keeps the do-while below from reading records[0] of an empty table. The
        // caller then builds the feed with null paging info.
        boolean hasRecords = records.length > 0;
        if (!hasRecords) {
            return null;
        }
        int current = 0;
        int start = 0;
        int limit = 0;
        int count = paging.getCount();
        Integer startIndex = paging.getStartIndex();
        if (startIndex != null) {
            // startIndex is 1-based. start is the 0-based count of matches to skip, and with no
            // startIndex the page starts at the first match.
            start = startIndex - 1;
        }
        // limit is the last match position to include; for example, start 0 and count 10 take
        // matches 1 to 10.
        limit = start + count;
        int recordsCnt = 0;

        // The loop is 1-based over all records. Paging positions count matching records only:
        // with start 2 and count 5, matches 3 to 7 are added to the page.
        do {
            current++;
            // A start beyond the match count walks every record without adding anything.
            String[] record = records[current - 1];
            if (evaluateRecord(queryExp, record)) {
                recordsCnt++;
                if (recordsCnt >= start + 1 && recordsCnt <= limit) {
                    SDataResourceElement element = fillResultSetResourceElement(record);
                    SDataResponseEntry entry = new SDataResponseEntry(element, record[0], null, true);
                    // On the last page each entry goes to the front, so that page lists its
                    // matches in reverse order.
                    if (lastPage) {
                        entries.add(0, entry);
                    } else {
                        entries.add(entry);
                    }
                }
            }
        } while (current < records.length);

        // The page holds the entries added; recordsCnt counts every match across all records, so the
        // reported total is the overall match count.
        returnedPaging = new IndexedPagingInfo(count, (start + 1), entries.size(), recordsCnt);
        return returnedPaging;
    }



    private SDataResponseFeed doFeedQuery(SDataRequest request) {

        List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();

        // Feed query
        PagingControl paging = request.getPagingControlRequest();
        // Only indexed paging is handled; keyed paging is refused before any records are loaded.
        if (paging.getMethod() == PagingControl.PagingMethod.KEYED) {
            // Doesn't support
            throw new NotSupportedHttpMethodException(("The request cannot be executed via the specified HTTP method"));
        }

        PagingInfo returnedPaging = getFeedByIndex(request, paging, entries);
        return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), request.getFullURL());
    }


    protected ResourceResponse doGet(SDataRequest request) {

        // Check if is it a entry request
        List<ResourceElement> resource_path = request.getResourceElements();
        // The last path element decides between a single entry and a feed.
        ResourceElement final_element = resource_path.get(resource_path.size() - 1);
        boolean is_single_record_request = (final_element.getType() == ResourceElement.Type.Single);

        // Single-entry requests get a null response here rather than an error.
        if (is_single_record_request) {
            // Entry query - Not supported
            return null;
        }

        SDataResponseFeed feed = doFeedQuery(request);
        // Feed responses always carry status 200, including an empty page.
        return new ResourceResponseImpl(feed, 200);
    }

}
