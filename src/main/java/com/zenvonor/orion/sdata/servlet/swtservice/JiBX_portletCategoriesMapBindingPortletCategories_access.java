/*
 * Reads a PortletCategories element into a PortletCategories object. It uses the same element
 * check, and the same start tag, content, end tag sequence, as the reader for the enclosing map.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_portletCategoriesMapBindingPortletCategories_access implements IUnmarshaller
{
	
	
	
	
	public final boolean isPresent( IUnmarshallingContext ctx )
		throws JiBXException
	{
		return ctx.isAt( null, "PortletCategories" );
	}
	
	
	
	
	public final Object unmarshal( Object obj, IUnmarshallingContext ictx )
		throws JiBXException
	{
		UnmarshallingContext ctx = (UnmarshallingContext) ictx;
		PortletCategories inst;
		// A null target gets a new instance from the class's factory method; a given object is
		// reused and filled.
		if( obj == null ) {
			inst = (PortletCategories) PortletCategories.JiBX_portletCategoriesMapBinding_newinstance_1_0( null, ctx );
		}
		else {
			inst = (PortletCategories)obj;
		}
		// The element name must match exactly, with a capital P.
		ctx.parsePastStartTag( null, "PortletCategories" );
		inst = PortletCategories.JiBX_portletCategoriesMapBinding_unmarshal_1_0( inst, ctx );
		ctx.parsePastCurrentEndTag( null, "PortletCategories" );
		
		return inst;
	}
	
	
	
}
