/*
 * Appends to an XSD schema a complex type named "<kind>--list". It holds a sequence of elements of
 * type tns:<kind>--type, so the list can carry zero or more entries of that kind.
 */
package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class JDBCKindListElement
{
	private final String kindName;
	
	JDBCKindListElement(String kindName)
	{
		this.kindName = kindName;
	}
	
	void addToSchema(Element schema)
	{		
		String typeName = kindName + "--type";
		String listName = kindName + "--list";
		
		Document doc = schema.getOwnerDocument();
		/*
  				<xs:complexType name="">
					<xs:sequence>
						<xs:element name="" type="" minOccurs="0" maxOccurs="unbounded"/>
					</xs:sequence>
				</xs:complexType>
		*/
		
		// The xs:complexType element.
		Element elemList = doc.createElement("xs:complexType");
		schema.appendChild(elemList);
		elemList.setAttribute("name", listName);
		
		// The sequence element.
		Element elemSeq = doc.createElement("xs:sequence");
		elemList.appendChild(elemSeq);
		
		// minOccurs 0 and maxOccurs unbounded allow an empty list or one of any length, and the
		// element type name matches the one JDBCKindElement sets.
		Element elemTypeRef = doc.createElement("xs:element");
		elemSeq.appendChild(elemTypeRef);
		elemTypeRef.setAttribute("name", kindName);
		elemTypeRef.setAttribute("type", "tns:" + typeName);
		elemTypeRef.setAttribute("minOccurs", "0");
		elemTypeRef.setAttribute("maxOccurs", "unbounded");
	}
}
