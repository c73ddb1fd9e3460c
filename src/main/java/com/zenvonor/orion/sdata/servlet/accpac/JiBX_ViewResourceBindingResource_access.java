/*
 * Reads a resource element into a Resource object, creating one when the caller passes none.
 * Attributes are read while on the start tag, then child content, then the parser moves past the
 * end tag.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX field access implementation.
 */
public class JiBX_ViewResourceBindingResource_access
    implements IUnmarshaller
{
    /**
     * True only when the parser is at a resource start tag with no namespace.
     */
    public final boolean isPresent(IUnmarshallingContext ctx)
        throws JiBXException
    {
        return ctx.isAt(null, "resource");
    }
    public final Object unmarshal(Object dst, IUnmarshallingContext ictx)
        throws JiBXException
    {
        // A null target lets the Resource factory build the object; otherwise the caller's object
        // is filled.
        if (dst == null) {
            dst = Resource.JiBX_ViewResourceBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Resource obj = (Resource)dst;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parseToStartTag(null,"resource");
        // Must run before the parser moves past the start tag, where the attributes are read.
        obj = Resource.JiBX_ViewResourceBinding_unmarshalAttr_1_0(obj, ctx);
        ctx.parsePastStartTag(null,"resource");
        // Reads the child content and keeps the object it returns.
        obj = Resource.JiBX_ViewResourceBinding_unmarshal_1_0(obj, ctx);
        
        // end tag -- scan past end tag
        ctx.parsePastCurrentEndTag(null,"resource");
        return obj;
    }
}
