package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_portletMapBindingPortletSecurityResource_access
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
        return ctx.isAt(null, "securityResource");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        if (dst == null) {
            // A new instance is created only when the caller supplies no target, otherwise the
            // given object is filled in place.
            dst = PortletSecurityResource.JiBX_portletMapBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        PortletSecurityResource obj = (PortletSecurityResource)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // The element is named securityResource in the XML, not after the class, and attributes
        // must be read before the start tag is passed.
        ctx.parseToStartTag(null, "securityResource");
        obj = PortletSecurityResource.JiBX_portletMapBinding_unmarshalAttr_1_0(obj, ctx);
        ctx.parsePastStartTag(null, "securityResource");
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null, "securityResource");
        return obj;
    }
}
