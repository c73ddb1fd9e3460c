/*
 * Serves the Pages table as a user-specific, GET-only JDBC resource. Constructing an instance
 * creates the Pages table and the UI content table if they are missing, and seeds Pages from
 * pages.xml through a table builder. Reads go through the parent resource kind, which calls back
 * here for the key, the table, the field list and calculated values. getCalculateFieldValue fills
 * an empty captionString with the translated captionID of the same row.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCTableBuilder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PagesResourceKind extends JDBCResourceKind
{
	/**
	 * Returned by getUserIDForFilter as the user ID for filtering this user-specific resource.
	 */
	private static final String CURRENT_USER_ID = "-";

	private static final String RESOURCE_KIND_NAME = "Pages";
	private static final String TABLE_NAME = RESOURCE_KIND_NAME;
	
	/**
	 * Evaluates to pages.xml; toLowerCase without a locale argument uses the default locale.
	 */
	private static final String XML_FILE_NAME = RESOURCE_KIND_NAME.toLowerCase() + ".xml";
	
	private static final String ID_COLUMN_NAME = "autoid";
	private static final String DEFAULT_KEYS = ID_COLUMN_NAME;
	private static final String[] PRIMARY_KEY_COLUMNS = {ID_COLUMN_NAME};
	
	private static final List<FieldDefinition> ALL_TABLE_FIELDS = new ArrayList<FieldDefinition>();
	private static final String FIELD_CAPTIONID = "captionID";
	private static final String CALCULATED_FIELD_CAPTIONSTRING = "captionString";
	static
	{
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField(ID_COLUMN_NAME, FieldDataType.INTEGER, 0, false, "yes", "1", "1"));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("userID", FieldDataType.VARCHAR, 50, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField(FIELD_CAPTIONID, FieldDataType.VARCHAR, 50, true));
		// captionString is a real column, but empty values in it are replaced when read; see
		// getCalculateFieldValue.
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField(CALCULATED_FIELD_CAPTIONSTRING, FieldDataType.VARCHAR, 50, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("customCaption", FieldDataType.VARCHAR, 50, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("uiDefVersion", FieldDataType.VARCHAR, 50, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("uiDefCategory", FieldDataType.VARCHAR, 50, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("uiDefName", FieldDataType.VARCHAR, 50, true));
	}
	
	public PagesResourceKind(ApplicationContext applicationContext, ConnectionPool connectionPool, String authToken)
	{
		super(applicationContext, connectionPool, authToken);
		createTableAndData(applicationContext);
	}
	
	private void createTableAndData(ApplicationContext applicationContext)
	{
		Connection connection = getConnection();
		try
		{
			JDBCDatabaseType databaseType = getDatabaseType();
			doCreateTable(applicationContext, connection, databaseType);
			// Both tables are created on the same borrowed connection, Pages first.
			UIContentResourceKind.doCreateTable(applicationContext, connection, databaseType);
		}
		finally
		{
			freeConnection(connection);
		}
	}
	
	/**
	 * Static and synchronized so that instances built at the same time cannot both find the table
	 * missing and both try to build and seed it. The check and the build happen under one
	 * class-wide lock.
	 */
	protected static synchronized void doCreateTable(ApplicationContext applicationContext, Connection connection, JDBCDatabaseType databaseType)
	{
		if (!JDBCHelper.isTableExist(connection, TABLE_NAME))
		{
			JDBCTableBuilder tableBuilder = new JDBCTableBuilder(databaseType);
			String fileName = applicationContext.getResourceKindDBFormatPath() + File.separator + XML_FILE_NAME;
			
			tableBuilder.addFields(ALL_TABLE_FIELDS);
			// autoid is set as the key column before the table is built.
			tableBuilder.addKey(ID_COLUMN_NAME, true);
			tableBuilder.buildTable(connection, TABLE_NAME, true);
			try
			{
				tableBuilder.addRecordsFromXml(fileName);
			}
			finally
			{
				// Prepared statements opened for the inserts are closed even when reading the XML
				// records fails.
				tableBuilder.closePortalPreparedStatements(TABLE_NAME);
			}
		}
	}

	@Override
	protected String[] getPrimaryKey()
	{
		return PRIMARY_KEY_COLUMNS;
	}
	
	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public String getName()
	{
		return RESOURCE_KIND_NAME;
	}

	protected static List<FieldDefinition> getTableFields()
	{
		return ALL_TABLE_FIELDS;
	}
	
	@Override
	protected List<FieldDefinition> getAllFields()
	{
		return ALL_TABLE_FIELDS;
	}
	
	@Override
	protected String getCalculateFieldValue(String fieldValue, SDataRequest request, ResultSet rs, int fieldIndex)
	{
		try
		{
			// Example: a row with a null captionString and a captionID of X returns
			// getTransText(X). A non-empty captionString, or an empty captionID, returns
			// fieldValue unchanged.
			String fieldName = getFieldSchemaName(fieldIndex);
			// an empty caption string is filled with the translation of the caption id
			if ( fieldName.equals(CALCULATED_FIELD_CAPTIONSTRING)
					&& (null == fieldValue || fieldValue.isEmpty()))
			{
				String captionID = rs.getString(FIELD_CAPTIONID);
				if (captionID != null && !captionID.isEmpty())
				{
					String stringCaption = getTransText(captionID);
					fieldValue = stringCaption;
				}
			}
		}
		catch (SQLException e)
		{
			// The method declares no checked exceptions, so a failed column read is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		return fieldValue;
	}
	

	@Override
	public boolean isUserSpecificResource()
	{
		return true;
	}

	@Override
	protected boolean supportDelete()
	{
		return false;
	}

	@Override
	protected boolean supportGet()
	{
		return true;
	}

	@Override
	protected boolean supportPost()
	{
		return false;
	}

	@Override
	protected boolean supportPut()
	{
		return false;
	}
	
	/**
	 * Every request may read data; no extra check is made here.
	 */
	@Override
	protected boolean canGetOnData(SDataRequest request, Connection conn) throws SQLException
	{
		return true;
	}
	
	@Override
	protected String getUserIDForFilter()
	{
		return CURRENT_USER_ID;
	}
	
}
