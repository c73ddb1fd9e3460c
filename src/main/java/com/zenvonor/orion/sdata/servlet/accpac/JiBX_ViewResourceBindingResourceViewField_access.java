package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_ViewResourceBindingResourceViewField_access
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
        return ctx.isAt(null, "resourceViewField");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        if (dst == null) {
            dst = ResourceViewField.JiBX_ViewResourceBinding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        // The cast fails if a caller passes a target object of another type.
        ResourceViewField obj = (ResourceViewField)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Attributes must be read before moving past the start tag, because they are no longer
        // reachable after it.
        ctx.parseToStartTag(null, "resourceViewField");
        obj = ResourceViewField.JiBX_ViewResourceBinding_unmarshalAttr_2_0(obj, ctx);
        ctx.parsePastStartTag(null, "resourceViewField");
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null, "resourceViewField");
        return obj;
    }
}
