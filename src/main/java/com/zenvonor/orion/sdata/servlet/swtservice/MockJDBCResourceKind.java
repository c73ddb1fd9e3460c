/*
 * Exposes the TestBinaryData table as a GET-only resource. On construction it borrows a pooled
 * connection and, if the table is absent, fills it from an XML file. The parent JDBC resource kind
 * then serves requests using the table, key and field list returned by the overrides.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * An example of JDBC resource kind with segment. It is using "TestBinaryData" table which contains binary fields.
 *
 */
public class MockJDBCResourceKind extends JDBCResourceKind
{
	private static final String ID_COLUMN_NAME = "seg1";
	private static final String[] PRIMARY_KEY_COLUMNS = {ID_COLUMN_NAME};
	private static final String TABLE_NAME = "TestBinaryData";
	private static final String RESOURCE_NAME = "TestBinaryData";
	private static final String XML_FILE_NAME = "jdbcbinarydata.xml";
	
	/**
	 * Field list built once and shared by all instances: the key column seg1 as VARCHAR, followed
	 * by two BINARY fields.
	 */
	private static final List<FieldDefinition> ALL_TABLE_FIELDS = new ArrayList<FieldDefinition>();
	static
	{
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField(ID_COLUMN_NAME, FieldDataType.VARCHAR, 50, false));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("field01", FieldDataType.BINARY, 1, true));
		ALL_TABLE_FIELDS.add(new JDBCResourceKindField("field02", FieldDataType.BINARY, 30, true));
	}
	
	public MockJDBCResourceKind(ApplicationContext applicationContext, ConnectionPool connectionPool, String authToken)
	{
		super(applicationContext, connectionPool, authToken);
		// Runs on every construction; the existence check means later runs load nothing.
		createTableAndData(applicationContext);
	}
	
	private void createTableAndData(ApplicationContext applicationContext)
	{
		Connection connection = getConnection();
		try
		{
			if (!JDBCHelper.isTableExist(connection, TABLE_NAME))
			{
				// The XML file is read from the application's resource-kind DB format directory.
				String fileName = applicationContext.getResourceKindDBFormatPath() + File.separator + XML_FILE_NAME;
				JDBCHelper.populateJDBCTableFromXML(connection, fileName, true);
			}
		}
		finally 
		{
			// The connection goes back to the pool even if the check or the load throws.
			freeConnection(connection);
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
		return RESOURCE_NAME;
	}
	
	@Override
	protected List<FieldDefinition> getAllFields()
	{
		return ALL_TABLE_FIELDS;
	}
	
	/**
	 * There are no calculated fields here, so each value passes through unchanged.
	 */
	@Override
	protected String getCalculateFieldValue(String fieldValue, SDataRequest request, ResultSet rs, int fieldIndex)
	{
		return fieldValue;
	}
	
	/**
	 * Marks the resource as not user specific, unlike the Pages resource kind.
	 */
	@Override
	public boolean isUserSpecificResource()
	{
		return false;
	}

	/**
	 * Of the four operations, only GET reports support.
	 */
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

}
