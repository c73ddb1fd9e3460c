package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_accpacApplicationBindingApplication_access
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
        return ctx.isAt(null, "application");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        if (dst == null) {
            // A new instance is created only when the caller supplies no target, otherwise the
            // given object is filled in place.
            dst = Application.JiBX_accpacApplicationBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Application obj = (Application)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Attributes must be read while positioned on the start tag, before parsePastStartTag
        // moves beyond it.
        ctx.parseToStartTag(null, "application");
        obj = Application.JiBX_accpacApplicationBinding_unmarshalAttr_1_0(obj, ctx);
        ctx.parsePastStartTag(null, "application");
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null, "application");
        return obj;
    }
}
