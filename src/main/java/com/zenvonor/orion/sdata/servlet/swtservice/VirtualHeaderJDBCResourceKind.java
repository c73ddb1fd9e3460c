package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.QueryPayloadControl;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class to assist in resource kinds that present a virtual header-detail relationship
 */
@SuppressWarnings("CheckStyle")
abstract class VirtualHeaderJDBCResourceKind implements ResourceKind {
	
	private final static String KEY_SEGMENT_SEPARATOR = ";";
	private final static String DETAILS = "details";
	private final static String DETAILS_SLASH = DETAILS + "/";
	private final static int DETAILS_SLASH_LENGTH = DETAILS_SLASH.length();
	
	private final int numFields; // the number of columns from the primary key of the detail kind to use in the
	                             // definition of the header
	@NonNull
	private final DetailJDBCResourceKind detailKind; // associated detail kind
	@NonNull
	private final String[] detailPrimaryKeyFields;
	
	
	/**
	 * numHeaderFields is how many leading columns of the detail primary key make up the header
	 * key.
	 */
	public VirtualHeaderJDBCResourceKind(int numHeaderFields, DetailJDBCResourceKind detailKind) {
		super();
		assert detailKind != null;
		numFields = numHeaderFields;
		this.detailKind = detailKind;
		detailPrimaryKeyFields = this.detailKind.getPrimaryKey();
		// The header uses a proper prefix of the detail primary key, so at least one key column is
		// always left to tell the detail rows apart.
		assert numHeaderFields > 0 && numHeaderFields < detailPrimaryKeyFields.length;
	}
	
	@Override
	public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
		if (request.getMethod() == SDataRequest.SDataMethod.GET) {
			if (request.isSchemaRequest()) {
				return new SchemaResponse(new GroupedKindSchema(detailKind.getSchema(), getName(),
						getHeaderFieldNames()));
			} else {
				// Non-schema GETs go through an overridable hook so subclasses can return error
				// entries as well as plain entries.
				return handleNonSchemaGetRequest(formEntry(request), 200);
			}
		} else {
			throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
		}
	}
	
	/**
	 * We allow for extension to allow for non-schema GET requests that handle errors as well as simple entries
	 * 
	 * @param entry
	 * @param responseCode
	 * @return response to request for non-schema GET
	 */
	protected ResourceResponse handleNonSchemaGetRequest(SDataResponseEntry entry, int responseCode) {
		return new ResourceResponseImpl(entry, responseCode);
	}
	
	/**
	 * @return list of the names of the fields of the resource kind that provide access to the header information
	 */
	private String[] getHeaderFieldNames() {
		// Copies the first numFields primary key columns; with a key of (A, B, C) and numFields 2
		// this gives A and B.
		String[] headers = new String[numFields];
		for(int i = 0; i < headers.length; i++) {
			headers[i] = detailPrimaryKeyFields[i];
		}
		return headers;
	}
	
	@Override
	public String getInstance() {
		return null;
	}
	
	/**
	 * @param request
	 * @return the entry data to form to request
	 * @throws MalformedURLException if the key doesn't provide enough values
	 */
	private SDataResponseEntry formEntry(SDataRequest request) {
		// Only the first resource element's key is read; it holds the header values joined by ";".
		String key = request.getResourceElements().get(0).getKey();
		if (key == null) {
			throw new MalformedURLException("The request must specify a key");
		}
		// The limit of -1 keeps trailing empty segments, so "a;" yields two values ("a" and "")
		// and is counted against numFields rather than silently shortened to one.
		String[] keyValues = key.split(KEY_SEGMENT_SEPARATOR, -1);
		if (keyValues.length != numFields) {
			throw new MalformedURLException("The key '" + key + "' should have " + numFields + " fields");
		}
		SDataResourceElement resourceElement = formResourceElement(request, key, getDetailURL(request), keyValues);
		String title = getTitle(keyValues);
		return new SDataResponseEntry(resourceElement, key, null, false, null, null, title, Category.resource, false,
				false);
	}
	
	private String getTitle(String[] keyValues) {
		StringBuffer sb = new StringBuffer(detailKind.getName());
		sb.append(" for");
		for (String value : keyValues) {
			sb.append(" ");
			sb.append(value);
		}
		return sb.toString();
	}
	
	private String getDetailURL(SDataRequest request) {
		// TODO Give some more thought of how best to send REST urls (paralleling that used for the main Resource
		// Kind URL definitions
		StringBuilder sb = new StringBuilder(request.getServer().getServerURL());
		sb.append(detailKind.getName());
		return sb.toString();
	}
	
	private SDataResourceElement formResourceElement(SDataRequest request, String key, String detailURL,
			String[] headers) {
		String relativeUrl = request.getResourcesURL() + "('" + key + "')";
		List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
		SDataResourceElement entity = new SDataResourceElement(getName(), contents, key, relativeUrl);
		for (int i = 0; i < headers.length; i++) {
			// The header values pair by position with the leading detail primary key fields.
			contents.add(new SDataResourceElement(detailPrimaryKeyFields[i], headers[i]));
		}
		Set<String> columns = getDetailColumnNames(request.getQueryPayloadControl());
		contents.add(formDetails(detailURL, headers, columns));
		return entity;
	}
	
	/**
	 * Merely look for list of names that start with "details/" and return the names following that prefix
	 * 
	 * @param payloadControl
	 * @return set of the column names for the details
	 */
	private static Set<String> getDetailColumnNames(QueryPayloadControl payloadControl) {
		Set<String> result;
		if (payloadControl.hasSelectCriteria()) {
			List<String> selected = payloadControl.getSelectCriteria();
			result = new HashSet<String>(selected.size());
			for (String column : selected) {
				if (ASCIIComparer.isASCII(column)) {
					String lowered = ASCIIComparer.toLowerCase(column);
					// Only select entries of the form "details/<column>" are kept, with the prefix
					// removed; "Details/QTY" becomes "qty". Entries that are not ASCII are
					// skipped.
					if (lowered.startsWith(DETAILS_SLASH)) {
						result.add(lowered.substring(DETAILS_SLASH_LENGTH));
					}
				}
			}
		} else {
			// null means that no select was given and every detail column is to be returned; an
			// empty set would instead select no columns.
			result = null;
		}
		return result;
	}
	
	/**
	 * Creates one or more details entities that reference the detail records associated with the given values for the
	 * key fields
	 * 
	 * @param detailURL
	 * @param headerFields
	 * @param columns
	 *            lower-cased names of the detail columns to include, or null for all columns
	 * @return detail entities
	 * 
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification = "Analysis is valid but we are aware of SQL injection and we have handled SQL injection in the getSelectStatement")
	private SDataResourceElement formDetails(String detailURL, String[] headerFields, Set<String> columns) {
		SDataResourceElement detailElement;
		// The connection is always returned in the outer finally, including after a SQLException,
		// which is then wrapped in a RuntimeException.
		Connection connection = detailKind.getConnection();
		try {
			PreparedStatement preparedStatement = connection.prepareStatement(getSelectStatement(headerFields),
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			try {
				for (int i = 0; i < headerFields.length; i++) {
					// JDBC parameter indexes start at 1, in the same order as the "=?"
					// placeholders built by getSelectStatement.
					preparedStatement.setString(i + 1, headerFields[i]);
				}
				ArrayList<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
				ResultSet resultSet = preparedStatement.executeQuery();
				try {
					ResultSetMetaData metaData = resultSet.getMetaData();
					int[] columnids = getColumnIDs(columns, metaData);
					while (resultSet.next()) {
						contents.add(formResourceElementDetail(resultSet, columnids, detailURL));
					}
					detailElement = SDataResourceElement.newChildrenList(DETAILS, getDetailFeedURL(detailURL,
							headerFields), contents);
				} finally {
					resultSet.close();
				}
			} finally {
				preparedStatement.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException("SQL Exception occurred", e);
		} finally {
			detailKind.freeConnection(connection);
		}
		
		return detailElement;
	}
	
	/**
	 * Builds an SData filter such as "url?where=A eq 'x' and B eq 'y'". The values are placed
	 * between quotes as given.
	 */
	private String getDetailFeedURL(String detailURL, String[] headerFields) {
		StringBuilder sb = new StringBuilder(detailURL);
		sb.append("?where=");
		for (int i = 0; i < headerFields.length; i++) {
			if (i > 0) {
				sb.append(" and ");
			}
			sb.append(detailPrimaryKeyFields[i]);
			sb.append(" eq ");
			sb.append("'");
			sb.append(headerFields[i]);
			sb.append("'");
		}
		return sb.toString();
	}
	
	private static int[] getColumnIDs(Set<String> columns, ResultSetMetaData metaData) throws SQLException {
		int[] columnids;
		if (columns == null) {
			int length = metaData.getColumnCount();
			columnids = new int[length];
			for (int i = 0; i < length; i++) {
				columnids[i] = i + 1;
			}
		} else {
			// The array is sized to the requested count, so a name that is not found leaves c
			// short and is rejected below. If the result set has two columns with the same
			// lower-cased name, c can go past the array size.
			columnids = new int[columns.size()];
			int c = 0;
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				// Column names are compared lower-cased because the requested names were
				// lower-cased in getDetailColumnNames.
				if (columns.contains(ASCIIComparer.toLowerCase(metaData.getColumnName(i)))) {
					columnids[c++] = i;
				}
			}
			if (c != columns.size()) {
				throw new MalformedURLException("The list of columns included at least one that is not valid");
			}
		}
		return columnids;
	}
	
	/**
	 * The table and column names are put straight into the SQL text. Only the header values are
	 * bound as parameters, e.g. "SELECT * FROM T WHERE A=? AND B=?".
	 */
	private String getSelectStatement(String[] headerFields) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ");
		builder.append(detailKind.getName());
		builder.append(" WHERE ");
		for (int i = 0; i < headerFields.length; i++) {
			if (i > 0) {
				builder.append(" AND ");
			}
			builder.append(detailPrimaryKeyFields[i]);
			builder.append("=?");
		}
		return builder.toString();
	}
	
	/**
	 * @param results
	 * @param detailURL
	 * @return one of the resource elements corresponding to one of the detail records from the current result set
	 * @throws SQLException
	 */
	private SDataResourceElement formResourceElementDetail(ResultSet results, int[] columns, String detailURL)
			throws SQLException {
		List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
		for (int i = 0; i < columns.length; i++) {
			contents.add(detailKind.getFieldData(null, results, columns[i]));
		}
		// The key comes from the detail kind itself, separate from which columns were selected.
		String key = detailKind.getKeyValueForKeyName(results);
		String relativeUrl = detailURL + "('" + key + "')";
		return new SDataResourceElement(detailKind.getName(), contents, key, relativeUrl);
	}
	
	@Override
	public abstract String getName();
	
	@Override
	public void shutdown() {
		detailKind.shutdown();
	}
}
