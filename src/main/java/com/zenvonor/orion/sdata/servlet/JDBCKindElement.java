/*
 * Appends one xs:element describing a JDBC resource kind to an XSD schema. Its sme attributes give
 * the current user's CRUD rights, paging, batching, plural name and label. One connection is
 * borrowed from the resource kind and returned in finally, even when a check or DOM call throws.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.swtservice.UserInfo;

import java.sql.Connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class JDBCKindElement
{
	void addToSchema(Element schema, JDBCResourceKind resourceKind)
	{		
		Connection connection = resourceKind.getConnection();
		try
		{
		
		Document doc = schema.getOwnerDocument();
		
		// <xs:element>
		Element elemKind = doc.createElement("xs:element");
		schema.appendChild(elemKind);
		
		// The sme:role
		elemKind.setAttribute("sme:role", "resourceKind");
		
		// All four permission checks use the same borrowed connection. Paging is then advertised
		// only when the table has a primary key and the user may read.
		UserInfo user = resourceKind.getCurrentUser();
		boolean securitySelect = resourceKind.canGet(user, connection);
		boolean securityInsert = resourceKind.canPost(user, connection);
		boolean securityUpdate = resourceKind.canPut(user, connection);
		boolean securityDelete = resourceKind.canDelete(user, connection);
			
		// The special CRUD flags.
		setBoolean(elemKind, "sme:canGet", securitySelect);
		setBoolean(elemKind, "sme:canPost", securityInsert);
		setBoolean(elemKind, "sme:canPut", securityUpdate);
		setBoolean(elemKind, "sme:canDelete", securityDelete);
		
		// Paging support.
		setPaging(elemKind, resourceKind.getPrimaryKey().length > 0 ? securitySelect : false);
		
		// sme:batchingMode
		elemKind.setAttribute("sme:batchingMode", "syncOrAsync");
		
		// Kind plural name
		String kindName = resourceKind.getName();
		// The plural just appends "s", so "Order" becomes "Orders".
		String pluralName = kindName + "s";
		elemKind.setAttribute("sme:pluralName", pluralName);
		
		// sme:label
		elemKind.setAttribute("sme:label", resourceKind.getTableName());
		
		// name attribute and type attribute
		elemKind.setAttribute("name", kindName);
		// The "--type" suffix is the same one JDBCKindListElement uses, so both refer to
		// "tns:Order--type" for kind "Order".
		String typeName = kindName + "--type";
		elemKind.setAttribute("type", "tns:" + typeName); 
		
		}
		finally
		{
			resourceKind.freeConnection(connection);
		}
	}
	
	/**
	 * Next, previous and index paging are always switched on or off together.
	 */
	private static void setPaging(Element element, boolean value) {
		setBoolean(element, "sme:canPageNext", value);
		setBoolean(element, "sme:canPagePrevious", value);
		setBoolean(element, "sme:canPageIndex", value);
	}
	
	private static void setBoolean(Element element, String attribute, boolean value) {
		element.setAttribute(attribute, XMLBoolean.of(value));
	}
}
