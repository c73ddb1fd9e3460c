/*
 * Reads a resource element with no namespace into a ClassMapResource, filling a passed-in object
 * or a new one. Attributes are read from the start tag first. After that the parser moves past the
 * start tag, reads the nested content, and consumes the end tag.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ClassMapBindingClassMapResource_access implements IUnmarshaller {
	public final boolean isPresent( IUnmarshallingContext ctx_ ) throws JiBXException {
		// This is true only when the parser is at a resource element with no namespace.
		return ctx_.isAt( null, "resource" );
	}

	public final Object unmarshal( Object obj_, IUnmarshallingContext ctx_ ) throws JiBXException {
		// access values needed to create object and handle object unmarshalling
		if (obj_ == null) {
			obj_ = ClassMapResource.JiBX_ClassMapBinding_newinstance_1_0( null, (UnmarshallingContext) ctx_ );
		}
		ClassMapResource objama_ = (ClassMapResource) obj_;
		// unmarshal required attributes if not already processed
		( (UnmarshallingContext) ctx_ ).parseToStartTag( null, "resource" );
		// process as mapped object
		objama_ = ClassMapResource.JiBX_ClassMapBinding_unmarshalAttr_1_0( objama_, (UnmarshallingContext) ctx_ );
		( (UnmarshallingContext) ctx_ ).parsePastStartTag( null, "resource" );
		// The nested content is read between the start tag and the end tag, so this call must stay
		// between the two parse calls.
		objama_ = ClassMapResource.JiBX_ClassMapBinding_unmarshal_1_0( objama_, (UnmarshallingContext) ctx_ );
		( (UnmarshallingContext) ctx_ ).parsePastCurrentEndTag( null, "resource" );
		// The result may be a different object from the one the caller supplied.
		return objama_;
	}
}
