package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.filter.JDBCFilter;
import com.zenvonor.orion.sdata.servlet.BindVariables;
import com.zenvonor.orion.sdata.servlet.IndexedPagingInfo;
import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.KeyedPagingInfo;
import com.zenvonor.orion.sdata.servlet.PagingControl;
import com.zenvonor.orion.sdata.servlet.PagingInfo;
import com.zenvonor.orion.sdata.servlet.PortletResource;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataConstants;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataRequestImpl;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.accpac.AccpacPortalBridgeUtil;
import com.zenvonor.orion.sdata.servlet.accpac.PortletsService;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.IndexDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindIndex;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCTableBuilder;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shortcuts
 *
 */
public class ShortCutsResourceKind extends JDBCResourceKind {
	// general resource constants
	private static final String RESOURCE_KIND_NAME = "Shortcuts";
	private static final String ID_COLUMN_NAME = "autoid";
	private static final String ID_INDEX_NAME = "autoid";
	
	// constants for building the database table(s) and initial data
	private static final String SHORTCUTS_TABLE_NAME = "Shortcuts";
	private static final String SHORTCUTS_XML_FILE_NAME = "shortcuts.xml";
	
	// constants for building the customized query
	private static final String SELECT_ALL_SHORTCUTS_QUERY = "SELECT * FROM " + SHORTCUTS_TABLE_NAME;
	/**
	 * Filled once, on the first construction, by buildCustomizedQueryFields, and shared by every
	 * instance after that.
	 */
	private static final List<FieldDefinition> ALL_FIELDS;
	static {
		ALL_FIELDS = new ArrayList<FieldDefinition>();
	}

	// static fields for table building
	private static final List<FieldDefinition> ALL_TABLE_FIELDS;
	static {
		ALL_TABLE_FIELDS = new ArrayList<FieldDefinition>();
		
		// The column order here is the result-set column order. fillResultSetResourceElement and
		// isAccessToShortcutAllowed read columns by 1-based position against this list, so
		// reordering these entries shifts which column is taken as the portlet ID.
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField(ID_COLUMN_NAME, FieldDataType.INTEGER, 0, false, "yes", "1", "1"));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("userID", FieldDataType.VARCHAR, 50, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("customCaption", FieldDataType.VARCHAR, 50, true));
		// The class-qualified name is needed because PORTLET_KEY is declared further down; a
		// simple-name forward reference is not allowed in a static initializer. Being a
		// compile-time constant, it still resolves to "portletID" here.
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField(ShortCutsResourceKind.PORTLET_KEY, FieldDataType.VARCHAR, 50, true));
	}
	
	// private static fields
	private static final String DEFAULT_KEYS = ID_COLUMN_NAME;
	private static final String[] PRIMARY_KEY_COLUMNS = new String[] { ID_COLUMN_NAME };
	private static final String PORTLET_KEY = "portletID";
	private static final List<IndexDefinition> ALL_INDICES = new ArrayList<IndexDefinition>();
	
	static {
		
		// The primary key is on autoid only; doCreateTable also adds it as the key column.
		ALL_INDICES.add(new JDBCResourceKindIndex(ID_INDEX_NAME, "PrimaryKey"));
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            application context
	 * @param connectionPool
	 *            database connection pool
	 * @param authToken
	 *            authorization token
	 */
	public ShortCutsResourceKind(ApplicationContext context,ConnectionPool connectionPool,String authToken) {
		super(context, connectionPool,authToken);
		// The table must exist before any request is served, so it is created or checked on every
		// construction.
		createTableAndData(context);
		buildCustomizedQueryFields();
	}
	
	/**
	 * Build the list of all fields: the table fields plus the portlet and
	 * category fields.
	 */
	protected void buildCustomizedQueryFields() {
		// The emptiness check makes this run only once across instances. Table fields go first so
		// that the field schema index matches the result-set column minus one.
		if (ALL_FIELDS.isEmpty()) {
			ALL_FIELDS.addAll(ALL_TABLE_FIELDS);
			ALL_FIELDS.addAll(PortletFields.getFields());
			ALL_FIELDS.add(PortletCategoriesResourceKind.getField("shortCategoryString"));
			ALL_FIELDS.add(PortletCategoriesResourceKind.getField("shortCategoryID"));
		}
	}
	
	/**
	 * Create database table and initial data
	 * 
	 * @param context
	 *            application context
	 */
	private void createTableAndData(ApplicationContext context) {
		// The connection is always returned to the pool, even if table creation throws.
		Connection connection = getConnection();
		try {
			JDBCDatabaseType databaseType = this.getDatabaseType();
			doCreateTable(context, connection, databaseType);
		} finally {
			freeConnection(connection);
		}
	}

	/**
	 * Create database table and initial data
	 * 
	 * @param context
	 *            application context
	 * @param connection
	 *            JDBC connection
	 * @param databaseType
	 *            JDBC database type
	 */
	protected static synchronized void doCreateTable(ApplicationContext context, Connection connection, JDBCDatabaseType databaseType) {
		boolean isTableExist;
		isTableExist = JDBCHelper.isTableExist(connection, SHORTCUTS_TABLE_NAME);
		// Initial records from the XML file are loaded only when the table is first created. An
		// existing table is left untouched.
		if (!isTableExist) {
			JDBCTableBuilder builder = new JDBCTableBuilder(databaseType);
			String fileName = context.getResourceKindDBFormatPath() + File.separator + SHORTCUTS_XML_FILE_NAME;
			
			builder.addFields(ALL_TABLE_FIELDS);
			builder.addKey(ID_COLUMN_NAME, true);
			builder.buildTable(connection, SHORTCUTS_TABLE_NAME, true);
			
			// load initial content from XML file
			try {
				builder.addRecordsFromXml(fileName);
			} finally {
				// The builder's prepared statements are closed even if loading the XML fails. The
				// table then exists, so a later run will not reload the records.
				builder.closePortalPreparedStatements(SHORTCUTS_TABLE_NAME);
			}
		}
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#doGet(com.zenvonor.orion.sdata.servlet.SDataRequest, java.sql.Connection)
	 */
	@Override
	protected ResourceResponse doGet(final SDataRequest request, final Connection connection) throws SQLException {
		final List<ResourceElement> resource_path = request.getResourceElements();
		// The last path element decides the shape of the response: a single record or a feed.
		final ResourceElement final_element = resource_path.get(resource_path.size() - 1);
		final boolean is_single_record_request = (final_element.getType() == ResourceElement.Type.Single);
		
		if (is_single_record_request) {
			SDataResponseEntry entry = getShortcutEntry(connection, request, final_element, true);
			// Null means the row has no portlet ID or no portlet info, and this is reported as 403
			// rather than 404.
			if (entry == null) {
				request.getSDataDiagnoses().add(new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, "", "This User ID is not authorized"));
				return new ResourceResponseImpl(403);
			}
			return new ResourceResponseImpl(entry, 200);
		}

		// if it reaches here, it is a request for a feed; the final
		// resource element's type must be "feed"
		SDataResponseFeed feed = getShortcutsFeed(connection, request);
		return new ResourceResponseImpl(feed, 200);
	}
	
	/**
	 * Get a shortcut entry from the database.
	 * @param connection The connection to the database.
	 * @param request The SData request.
	 * @param finalResourceElement The final resource element from the request.
	 * @param editable True if the returned entry is editable, false if not.
	 * @return The single entry, or null.
	 * @throws SQLException
	 */
	private SDataResponseEntry getShortcutEntry(final Connection connection, final SDataRequest request, final ResourceElement finalResourceElement, final boolean editable) throws SQLException {
		final PreparedStatement preparedStatement = createPreparedEntryGetStatement(connection, finalResourceElement);
		try {
			final ResultSet resultSet = preparedStatement.executeQuery();
			try {
				focusOnResultSet(finalResourceElement, resultSet);
				final SDataResourceElement element = fillResultSetResourceElement(request.getQueryPayloadControl().getSelectCriteria(), resultSet, request);
				return null == element ? null : new SDataResponseEntry(element, getKeyValueForKeyName(resultSet), null, editable);
			}
			finally {
				resultSet.close();
			}
		} finally {
			preparedStatement.close();
		}
	}
	
	/**
	 * Get a shortcuts feed from the database.
	 * @param connection The connection to the database.
	 * @param request The SData request.
	 * @return The SData shortcuts feed.
	 * @throws SQLException
	 */
	private SDataResponseFeed getShortcutsFeed(final Connection connection, final SDataRequest request) throws SQLException {
		final QueryExpression queryExp = request.getQueryFilter();
		final String orderByClause = getOrderByClause(request.getOrderByParameters());

		// build query
		final String filterString;
		final BindVariables bindVariables;
		if (null != queryExp) {
			final JDBCFilter filterConverter = new JDBCFilter(); 
			filterString = filterConverter.convert(queryExp, getCaseInsensitiveColumns(), getTableName());
			bindVariables = filterConverter.getBindVariables();
		}
		else {
			filterString = "";
			bindVariables = null;
		}
		
		final String finalFilterString = buildUserFilter(filterString);
		// A scrollable result set is required because both paging methods use first(), last() and
		// previous().
		final PreparedStatement preparedStatement = this.getPreparedStatement(connection, this.getTableName(), "", "", finalFilterString, orderByClause, bindVariables,
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		try {
			final ResultSet resultSet = preparedStatement.executeQuery();
			try {
				final List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
				final PagingControl paging = request.getPagingControlRequest();
				final PagingInfo returnedPaging;
				
				if (paging.getMethod() == PagingControl.PagingMethod.KEYED) {
					returnedPaging = getShortcutsFeedByKey(request, paging, resultSet, entries);
				}
				else {
					returnedPaging = getShortcutsFeedByIndex(request, paging, resultSet, entries);
				}

				return new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(),
						request.getFullURL());
			}
			finally {
				resultSet.close();
			}
		}
		finally {
			preparedStatement.close();
		}
	}

	/**
	 * Get a shortcuts feed using indexed paging.
	 * 
	 * @param request
	 *            The SData request.
	 * @param paging
	 *            The paging control.
	 * @param resultSet
	 *            The result set pointing at the query for the shortcuts.
	 * @param entries
	 *            The new entries will be added to this list.
	 * @return The paging info that pertains to the returned feed.
	 * @throws SQLException
	 */
	private IndexedPagingInfo getShortcutsFeedByIndex(final SDataRequest request, final PagingControl paging,
			final ResultSet resultSet, final List<SDataResponseEntry> entries) throws SQLException {
		final boolean lastPage = paging.isLastPage();

		// Get the first (or, for the last page, the last) record in the query.
		boolean hasRecords = lastPage ? resultSet.last() : resultSet.first();
		if (!hasRecords) {
			return null;
		}

		// Starts at -1 so that the first accessible row gets index 0.
		int currentAllowedShortcutIndex = -1;

		// Set the starting record.
		int start = 0;
		final Integer startIndex = paging.getStartIndex();
		if (startIndex != null) {
			// Start index is 1 based.
			start = startIndex - 1;
		}

		// Sanity...
		if (start < 0) {
			throw new IllegalArgumentException("The paging control had an invalid start index in getShortcutsFeedByIndex.");
		}

		// The portlets service can only be created from an SDataRequestImpl.
		if (!(request instanceof SDataRequestImpl)) {
			throw new IllegalArgumentException("The request object is of an invalid type.");
		}

		final PortletsService portletService = AccpacPortalBridgeUtil
				.createPortletServiceInstance((SDataRequestImpl) request);

		// Advance the result set to the start record. The wrinkle here is
		// that some shortcuts can be ignored, so the cursor in the result set
		// needs to advance past the inaccessible ones, and the index in the
		// resource kind needs to be the post-filtered index of the shortcuts.
		do {
			// Rows whose portlet is not accessible are skipped, so start counts accessible rows
			// only. The loop stops on the row whose accessible index equals start.
			if (isAccessToShortcutAllowed(resultSet, portletService)) {
				++currentAllowedShortcutIndex;
			}
		} while ((currentAllowedShortcutIndex < start) && (lastPage ? resultSet.previous() : resultSet.next()));

		// There are fewer accessible rows than start, so the requested page is empty.
		if (currentAllowedShortcutIndex < start) {
			return null;
		}

		// Determine the page size.
		final int pageSize = getShortcutsPageSize(paging.getCount());
		if (pageSize < 1) {
			// A count of zero or less returns no feed paging.
			return null;
		}

		// Advance the result set past the end of the paging set.
		final int limit = start + pageSize;
		do {
			final SDataResourceElement element = fillResultSetResourceElement(request.getQueryPayloadControl()
					.getSelectCriteria(), resultSet, request);
			// This loop counts rows that fillResultSetResourceElement accepts, not the
			// isAccessToShortcutAllowed check used before and after it.
			if (null != element) {
				final SDataResponseEntry entry = new SDataResponseEntry(element, getKeyValueForKeyName(resultSet), null,
						true);
				if (lastPage) {
					// Rows are read backwards for the last page, so prepending keeps the entries
					// in query order.
					entries.add(0, entry);
				}
				else {
					entries.add(entry);
				}

				++currentAllowedShortcutIndex;
			}
		} while ((currentAllowedShortcutIndex < limit) && (lastPage ? resultSet.previous() : resultSet.next()));

		int currentCountOfAllowedShortcuts = currentAllowedShortcutIndex;
		
		// Return no paging info if the page holds no shortcuts.
		final int numShortcutsToReturnInPage = currentCountOfAllowedShortcuts - start;
		if (numShortcutsToReturnInPage < 1) {
			return null;
		}

		//Now that we are at the last record returned by this paging operation,
		//we can use this cursor position to determine the last record that 
		//this query can possibly return, as the same criteria applies.
		//This is used to populate the 'Total' attribute available next
		//to 'itemsPerPage'. The current result will be disregarded.
		while(lastPage ? resultSet.previous() : resultSet.next()) {
			if(isAccessToShortcutAllowed(resultSet, portletService)) { 
				++currentCountOfAllowedShortcuts;	
			}
		}
		
		request.getSDataDiagnoses().addAll(null);
		
		// start is converted back to the 1-based index used in the request.
		return new IndexedPagingInfo(pageSize, start + 1, numShortcutsToReturnInPage, currentCountOfAllowedShortcuts);
	}

	/**
	 * Get a shortcuts feed using keyed paging.
	 * 
	 * @param request
	 *            The SData request.
	 * @param paging
	 *            The paging control.
	 * @param resultSet
	 *            The result set pointing at the query for the shortcuts.
	 * @param entries
	 *            The new entries will be added to this list.
	 * @return The paging info that pertains to the returned feed.
	 * @throws SQLException
	 */
	private KeyedPagingInfo getShortcutsFeedByKey(final SDataRequest request, final PagingControl paging,
			final ResultSet resultSet, final List<SDataResponseEntry> entries) throws SQLException {
		// Get the first record in the query.
		boolean hasRecords = resultSet.first();
		if (!hasRecords) {
			return null;
		}

		// Now move the pointer to the row before the first row.
		resultSet.beforeFirst();
		final SDataConstants.KeyDirection keyDirection = paging.getKeyDirection();
		final Integer pageSize = paging.getCount();
		final int count = getShortcutsPageSize(pageSize);
		boolean recordFound = false;

		String startKey = paging.getStartKey();
		String startKeyWithoutQuote = "";
		if (startKey != null) {
			startKeyWithoutQuote = SDataHelper.trimQuotes(startKey);
		}

		// A missing direction is treated as forward paging.
		final boolean forwardPaging = (keyDirection == null) || (keyDirection == SDataConstants.KeyDirection.GREATER_THAN)
				|| (keyDirection == SDataConstants.KeyDirection.GREATER_THAN_OR_EQUAL);

		// Move to the first record of the paging set.
		if (startKey == null) {// No start key.
			recordFound = forwardPaging ? resultSet.first() : resultSet.last();
		}
		else {
			// Move the record pointer to the record based on the start key.
			recordFound = moveRecordPointerToKeyInURL(startKey, resultSet);
			if (recordFound) {
				// When the cursor sits exactly on the start key, the strict directions (GT and LT)
				// step one row past it. GTE and LTE keep the row.
				if (startKeyWithoutQuote.equalsIgnoreCase(getKeyValueForKeyName(resultSet))) {
					// If startKey matches cursor, then use the GT/GTE or LT/LTE
					// to determine the actual first record record for the feed.
					if ((keyDirection == SDataConstants.KeyDirection.GREATER_THAN) || (keyDirection == SDataConstants.KeyDirection.LESS_THAN)) {
						recordFound = forwardPaging ? resultSet.next() : resultSet.previous();
					}
				}
			}
		}

		String topKeyValue = null;
		String bottomKeyValue = null;
		int numAllowedShortcutsFound = 0;

		// Advance the result set past the end of the paging set. The wrinkle
		// here is that some shortcuts can be ignored for access rights, so
		// the cursor in the result set is advanced past the inaccessible ones
		// keeping track of the accessible ones encountered.
		while ((numAllowedShortcutsFound < count) && recordFound) {
			final SDataResourceElement element = fillResultSetResourceElement(request.getQueryPayloadControl()
					.getSelectCriteria(), resultSet, request);

			if (null != element) {
				final SDataResponseEntry entry = new SDataResponseEntry(element, getKeyValueForKeyName(resultSet), null,
						true);

				// Set the proper record keys according to the paging direction.
				if (forwardPaging) {
					// Top and bottom keys are recorded only at position 0 and position count-1. If
					// the page ends early, or count is 1, one of them stays null.
					if (numAllowedShortcutsFound == 0) {
						topKeyValue = getKeyValueForKeyName(resultSet);
					}
					else if (numAllowedShortcutsFound == (count - 1)) {
						bottomKeyValue = getKeyValueForKeyName(resultSet);
					}

					entries.add(entry);
				}
				else {
					if (numAllowedShortcutsFound == 0) {
						bottomKeyValue = getKeyValueForKeyName(resultSet);
					}
					else if (numAllowedShortcutsFound == (count - 1)) {
						topKeyValue = getKeyValueForKeyName(resultSet);
					}

					// Backward paging reads rows in reverse, so prepending restores query order.
					entries.add(0, entry);
				}

				++numAllowedShortcutsFound;
			}

			recordFound = forwardPaging ? resultSet.next() : resultSet.previous();
		}

		// Handle the case where there are shortcuts but none of them are
		// accessible.
		if (numAllowedShortcutsFound < 1) {
			return null;
		}

		// Determine the first and last key of the entire query.
		final PortletsService portletService = AccpacPortalBridgeUtil
				.createPortletServiceInstance((SDataRequestImpl) request);
		String firstKeyValue = null;
		// Finds the first accessible row's key by scanning from the start of the whole query, not
		// just this page.
		resultSet.first();
		do {
			if (isAccessToShortcutAllowed(resultSet, portletService)) {
				firstKeyValue = getKeyValueForKeyName(resultSet);
			}
		} while ((null == firstKeyValue) && resultSet.next());

		String lastKeyValue = null;
		// Finds the last accessible row's key by scanning backwards from the end.
		resultSet.last();
		do {
			if (isAccessToShortcutAllowed(resultSet, portletService)) {
				lastKeyValue = getKeyValueForKeyName(resultSet);
			}
		} while ((null == lastKeyValue) && resultSet.previous());

		return new KeyedPagingInfo(topKeyValue, bottomKeyValue, // top and
																// bottom keys
				(pageSize == null) ? 0 : count, // page size
				startKey, keyDirection, // start key and
										// direction
				firstKeyValue, lastKeyValue); // first and last keys
	}

	/**
	 * Return a valid page size from the given one.
	 * 
	 * @param pageSize
	 *            The page size to normalize.
	 * @return The normalized page size.
	 */
	private int getShortcutsPageSize(final Integer pageSize) {
		// No count falls back to the resource kind's default. Zero or negative counts become 0,
		// which callers treat as an empty page.
		if (null == pageSize) {
			return getDefaultFeedCount();
		}
		else {
			int count = pageSize;
			return count > 0 ? count : 0;
		}
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getResultRecordAndCreateResponse(java.sql.PreparedStatement, int, com.zenvonor.orion.sdata.servlet.SDataRequest)
	 */
	@Override
	protected ResourceResponse getResultRecordAndCreateResponse(PreparedStatement prepareResultRecordGet, int httpResponseCode, SDataRequest request) throws SQLException  {  
    	ResultSet singleRecordResultSet = prepareResultRecordGet.executeQuery();

    	try {
    		// The query is expected to return exactly one record. Getting none is treated as an
    		// error.
    		boolean gotFirstRecord = singleRecordResultSet.first();
    		if (!gotFirstRecord) {
    			throw new SQLException("A query that was executed to get one record returned no records.");
    		}    	        	
    		
    		final SDataResourceElement element = fillResultSetResourceElement(null, singleRecordResultSet, request);   		
    		// A null element means the record's portlet has no ID or no info, which is answered
    		// with 403.
    		if (element == null) {
    			request.getSDataDiagnoses().add(new SDataDiagnosis(SDataDiagnosis.Severity.ERROR, "", "This User ID is not authorized"));
				return new ResourceResponseImpl(403);
    		}
    		
        	return new ResourceResponseImpl(new SDataResponseEntry(element, 
            		getKeyValueForKeyName(singleRecordResultSet), 
            		null, 
            		true), httpResponseCode);  
    	}
    	finally {
    		singleRecordResultSet.close();
    	}
    }  
	
	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#fillResultSetResourceElement(java.util.List, java.sql.ResultSet, com.zenvonor.orion.sdata.servlet.SDataRequest)
	 */
	@Override
	protected SDataResourceElement fillResultSetResourceElement(List<String> selectCriteria, ResultSet resultSet, SDataRequest request) throws SQLException {
		final String key = getKeyValueForKeyName(resultSet);
		// For example, a key of 5 gives the resources URL followed by "('5')".
		final String relativeUrl = request.getResourcesURL() + "('" + key + "')";
		final List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
		final SDataResourceElement entity = new SDataResourceElement(getName(), contents, key, relativeUrl);
		
		String currentPortletID = null;
		// Only the table columns are read. The portlet and category fields in ALL_FIELDS come from
		// the portlet properties added below.
		final int columnCount = ALL_TABLE_FIELDS.size();
		
		for (int columnIndex = 1; columnIndex <= columnCount; ++columnIndex) {
			
			SDataResourceElement element = getFieldData(request, resultSet, columnIndex);
			if (element != null) {
				contents.add(element);
				
				// getFieldSchemaName is indexed from 0 while columns are indexed from 1, hence the
				// minus one.
				if (getFieldSchemaName(columnIndex - 1).equals(PORTLET_KEY)) {
					
					currentPortletID = resultSet.getString(columnIndex);					
				}
			}
		}
		
		// Shortcuts without a portlet ID are dropped from responses by returning null.
		if (null == currentPortletID || currentPortletID.trim().isEmpty()) {
			return null;
		}
		
		Map<String, SDataResourceElement> portletProperties = PortletResource.getInstance().getPortletInfo(currentPortletID, request.getAuthorizationToken(), request.getServer());
		

		// No portlet info for this token and server also drops the shortcut.
		if (null == portletProperties) {
			return null;
		}
		
		contents.addAll(portletProperties.values());
		
		return entity;

	}
	
	/**
	 * This function will return true if access to the shortcut's portlet is
	 * allowed. In other words, this checks to see if the shortcut is hidden
	 * by security or not by getting the portlet ID, and then passing that into
	 * the PortletsService's isAccessToPortletAllowed() function.
	 * 
	 * @param resultSet
	 *            The result set from which to get the portlet ID.
	 * @param portletService
	 *            The portlets service to use to verify access to the portlet.
	 * @return True if access is allowed, otherwise false.
	 * @throws SQLException
	 */
	private boolean isAccessToShortcutAllowed(final ResultSet resultSet, final PortletsService portletService) throws SQLException {
		String currentPortletID = null;
		final int columnCount = ALL_TABLE_FIELDS.size();
		
		// The portlet ID column is found by its schema name, not by a fixed position.
		for (int columnIndex = 1; columnIndex <= columnCount; ++columnIndex) {
			if (getFieldSchemaName(columnIndex - 1).equals(PORTLET_KEY)) {
				currentPortletID = resultSet.getString(columnIndex);
				break;
			}
		}
		
		// currentPortletID is null if no column carries the portlet key name.
		return portletService.isAccessToPortletAllowed(currentPortletID);
	}
	
	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getPrimaryKey()
	 */
	@Override
	protected String[] getPrimaryKey() {
		return PRIMARY_KEY_COLUMNS;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getTableName()
	 */
	@Override
	protected String getTableName() {
		return SHORTCUTS_TABLE_NAME;
	}

	@Override
	public String getName() {
		return RESOURCE_KIND_NAME;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getCustomizedQuery()
	 */
	@Override
	protected String getCustomizedQuery() {
		return SELECT_ALL_SHORTCUTS_QUERY;
	}
	
	/**
	 * Get the table fields for jdbc
	 * @return The collection of table field for this resource kind 
	 */
	protected static List<FieldDefinition> getTableFields()	{
		return ALL_TABLE_FIELDS;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getAllFields()
	 */
	@Override
	protected List<FieldDefinition> getAllFields() {
		return ALL_FIELDS;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getCalculateFieldValue(java.lang.String, com.zenvonor.orion.sdata.servlet.SDataRequest, java.sql.ResultSet, int)
	 */
	@Override
	protected String getCalculateFieldValue(String value, SDataRequest request, ResultSet resultSet, int fieldIndex) {
		return value;
	}

	@Override
	public boolean isUserSpecificResource()	{  
		// Marks shortcut rows as belonging to a particular user.
		return true;
	}

	/**
	 * Return whether delete is allowed
	 * 
	 * @return Delete allowed flag
	 */
	@Override
	protected boolean supportDelete() {
		return true;
	}

	/**
	 * Return whether get is allowed
	 * 
	 * @return Get allowed flag
	 */
	@Override
	protected boolean supportGet() {
		return true;
	}

	/**
	 * Return whether post is allowed
	 * 
	 * @return Post allowed flag
	 */
	@Override
	protected boolean supportPost() {
		return true;
	}

	/**
	 * Return whether put is allowed
	 * 
	 * @return Put allowed flag
	 */
	@Override
	protected boolean supportPut() {
		return true;
	}  
}
