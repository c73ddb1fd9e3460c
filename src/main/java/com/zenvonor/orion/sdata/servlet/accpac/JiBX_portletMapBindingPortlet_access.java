package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_portletMapBindingPortlet_access
    implements IUnmarshaller
{
    /**
     * Check if positioned at the element start.
     * @param ctx JiBX unmarshalling context
     * @return true if at the element
     * @exception JiBXException unmarshalling error
     */
    public final boolean isPresent(IUnmarshallingContext ctx)
        throws JiBXException
    {
        return ctx.isAt(null, "portlet");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        if (dst == null) {
            // A new instance is created only when the caller supplies no target, otherwise the
            // given object is reused.
            dst = Portlet.JiBX_portletMapBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Portlet obj = (Portlet)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // The start tag is passed without reading attributes, so only child elements fill the
        // Portlet.
        ctx.parsePastStartTag(null, "portlet");
        // Child content is bound here, and the end tag is consumed only after it.
        obj = Portlet.JiBX_portletMapBinding_unmarshal_1_0(obj, ctx);
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null, "portlet");
        return obj;
    }
}
