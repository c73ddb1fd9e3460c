package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes the service element, which carries attributes, so start-tag handling is split
 * around an attribute pass.
 */
public class JiBX_serviceMapBindingService_access implements IUnmarshaller, IMarshaller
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
        return ctx.isAt(null, "service");
    }

    //
    // Unmarshals an object from the input XML document.
    //
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // check object class and create object if necessary
        if (obj == null) {
            // A null obj gets a fresh Service; a supplied instance is reused and overwritten.
            obj = Service.JiBX_serviceMapBinding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        // Throws ClassCastException if obj is not a Service.
        Service inst = (Service)obj;
        // unmarshal attributes and basic structure of the object
        ((UnmarshallingContext)ictx).parseToStartTag(null, "service");
        // Attributes must be read while positioned on the start tag, before parsePastStartTag
        // moves beyond it; reversing these steps would lose the attributes.
        obj = Service.JiBX_serviceMapBinding_unmarshalAttr_1_0(inst, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag(null, "service");
        // extend object structure with unmarshalled data
        obj = Service.JiBX_serviceMapBinding_unmarshal_1_0((Service)obj, (UnmarshallingContext)ictx);
        // skip to element end and return object
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "service");
        // The object returned by the unmarshal step is the result, which may differ from inst.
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
        Service inst = (Service)obj;
        ((MarshallingContext)ctx).startTagAttributes(0, "service");
        // marshal attributes and basic structure of the object
        Service.JiBX_serviceMapBinding_marshalAttr_1_0(inst, (MarshallingContext)ctx);
        ((MarshallingContext)ctx).closeStartContent();
        // marshal main object structure
        Service.JiBX_serviceMapBinding_marshal_1_0(inst, (MarshallingContext)ctx);
        ((MarshallingContext)ctx).endTag(0, "service");
    }

    //
    // Tests if an object is an instance of the class handled by this mapping.
    //
    public final boolean isExtension(String mapname) {
        // test object mapping type
        if (!mapname.equals("com.zenvonor.orion.sdata.servlet.accpac.Service")) {
            // Matches only the exact class name string; any other mapping name yields false.
            return false;
        }

        // passed all tests, return positive result
        return true;
    }
}
