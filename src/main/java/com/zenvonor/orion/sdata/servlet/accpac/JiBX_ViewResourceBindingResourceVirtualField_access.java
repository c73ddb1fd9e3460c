package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_ViewResourceBindingResourceVirtualField_access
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
        // The name is matched in the empty namespace only, so a prefixed element is reported as
        // absent.
        return ctx.isAt(null, "resourceVirtualField");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        if (dst == null) {
            // A new instance is created only when the caller supplies no target, otherwise the
            // given object is filled in place.
            dst = ResourceVirtualField.JiBX_ViewResourceBinding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        ResourceVirtualField obj = (ResourceVirtualField)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Attributes must be read while positioned on the start tag, so this order cannot be
        // swapped.
        ctx.parseToStartTag(null, "resourceVirtualField");
        obj = ResourceVirtualField.JiBX_ViewResourceBinding_unmarshalAttr_2_0(obj, ctx);
        ctx.parsePastStartTag(null, "resourceVirtualField");
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null, "resourceVirtualField");
        return obj;
    }
}
