/*
 * Builds a schema from a JDBC resource kind. Each getAsElement call creates a new schema element
 * in the given document, declares the ame namespace, and has JDBCHelper add the kind's
 * definitions; the version is null.
 */
package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class JDBCTableSchema implements SDataSchema
{
	private final JDBCResourceKind resourceKind;
	
	JDBCTableSchema(JDBCResourceKind resourceKind)
	{
		this.resourceKind = resourceKind;
	}
	
	public Element getAsElement(Document document)
	{				
		Element schema = SDataHelper.createSchemaElement(document, "http://schemas.zenvonor.com/sageERP");
		schema.setAttribute("xmlns:ame", "http://schemas.zenvonor.com/sdata/accpac/ame/2009");
		JDBCHelper.appendSchema(schema, resourceKind);
		return schema;
	}

	public String getVersion()
	{
		return null;
	}
}
