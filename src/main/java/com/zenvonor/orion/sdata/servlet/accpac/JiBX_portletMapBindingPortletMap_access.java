package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_portletMapBindingPortletMap_access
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
        return ctx.isAt(null, "portletMap");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        if (dst == null) {
            // A new instance is created only when the caller supplies no target, otherwise the
            // given object is reused.
            dst = PortletMap.JiBX_portletMapBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        PortletMap obj = (PortletMap)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // There is no attribute step here, so the start tag is passed directly and any attributes
        // on it are not bound.
        ctx.parsePastStartTag(null, "portletMap");
        // Child elements are bound between the start tag and the end tag, so this call must stay
        // between the two.
        obj = PortletMap.JiBX_portletMapBinding_unmarshal_1_0(obj, ctx);
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null, "portletMap");
        return obj;
    }
}
