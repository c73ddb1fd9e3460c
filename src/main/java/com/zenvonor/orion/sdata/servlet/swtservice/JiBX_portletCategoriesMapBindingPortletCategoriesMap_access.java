/*
 * Reads a portletCategoriesMap element into a PortletCategoriesMap object. isPresent checks that
 * the parser sits on that element. unmarshal consumes the start tag, hands the content to the
 * class's own unmarshal method, then consumes the end tag.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_portletCategoriesMapBindingPortletCategoriesMap_access implements IUnmarshaller
{
	
	
	
	
	public final boolean isPresent( IUnmarshallingContext ctx )
		throws JiBXException
	{
		return ctx.isAt( null, "portletCategoriesMap" );
	}
	
	
	
	
	public final Object unmarshal( Object obj, IUnmarshallingContext ictx )
		throws JiBXException
	{
		UnmarshallingContext ctx = (UnmarshallingContext) ictx;
		PortletCategoriesMap inst;
		// With no target object a fresh instance is made; otherwise the passed object is filled in
		// place and returned.
		if( obj == null ) {
			inst = (PortletCategoriesMap) PortletCategoriesMap.JiBX_portletCategoriesMapBinding_newinstance_1_0( null, ctx );
		}
		else {
			inst = (PortletCategoriesMap)obj;
		}
		ctx.parsePastStartTag( null, "portletCategoriesMap" );
		inst = PortletCategoriesMap.JiBX_portletCategoriesMapBinding_unmarshal_1_0( inst, ctx );
		ctx.parsePastCurrentEndTag( null, "portletCategoriesMap" );
		
		return inst;
	}
	
	
	
}
