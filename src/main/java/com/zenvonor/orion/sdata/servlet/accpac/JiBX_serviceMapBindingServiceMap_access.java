package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes the serviceMap element; the element carries no attributes, so unlike the
 * service mapping there is no attribute pass before the start tag is consumed.
 */
public class JiBX_serviceMapBindingServiceMap_access implements IUnmarshaller, IMarshaller
{

    //
    // Implementation of IUnmarshaller interface
    //

    //
    // Test if element is the start of a recognized mapping to an unmarshalled object type.
    // @param ctx unmarshalling context
    // @return <code>true</code> if element is matched by this mapping, <code>false</code> if not
    // @throws JiBXException on error in unmarshalling
    //
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // A null namespace means the element is matched by local name "serviceMap" only.
        return ctx.isAt(null, "serviceMap");
    }

    //
    // Unmarshals an object from the input XML document.
    //
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // check object class and create object if necessary
        if (obj == null) {
            // When the caller supplies no instance one is created; an existing ServiceMap passed
            // in is filled in place instead.
            obj = ServiceMap.JiBX_serviceMapBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        // Throws ClassCastException if a non-ServiceMap object is supplied.
        ServiceMap inst = (ServiceMap)obj;
        // unmarshal attributes and basic structure of the object
        ((UnmarshallingContext)ictx).parsePastStartTag(null, "serviceMap");
        // extend object structure with unmarshalled data
        obj = ServiceMap.JiBX_serviceMapBinding_unmarshal_1_0(inst, (UnmarshallingContext)ictx);
        // skip to element end and return object
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "serviceMap");
        // The returned object comes from the unmarshal call, not necessarily the instance passed
        // in.
        return obj;
    }

    //
    // Implementation of IMarshaller interface
    //

    //
    // Marshals an object to the output XML document.
    //
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        // check object class and perform marshalling if class matched
        ServiceMap inst = (ServiceMap)obj;
        ((MarshallingContext)ctx).startTag(0, "serviceMap");
        // marshal main object structure
        ServiceMap.JiBX_serviceMapBinding_marshal_1_0(inst, (MarshallingContext)ctx);
        ((MarshallingContext)ctx).endTag(0, "serviceMap");
    }

    //
    // Tests if an object is an instance of the class handled by this mapping.
    //
    public final boolean isExtension(String mapname) {
        // test object mapping type
        if (!mapname.equals("com.zenvonor.orion.sdata.servlet.accpac.ServiceMap")) {
            // Only an exact match on the fully qualified class name is accepted; subclasses or
            // other names return false.
            return false;
        }

        // passed all tests, return positive result
        return true;
    }
}
