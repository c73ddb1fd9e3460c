/*
 * Reads a parameter element with no namespace into a ClassMapParameter, reusing a passed-in object
 * or creating one when it receives null. Only attributes are read. After moving past the start tag
 * it goes straight to the end tag, so a parameter carries all its data in attributes.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ClassMapBindingClassMapParameter_access implements IUnmarshaller {
	public final boolean isPresent( IUnmarshallingContext ctx_ ) throws JiBXException {
		// This is true only when the parser sits at a parameter element with no namespace.
		return ctx_.isAt( null, "parameter" );
	}

	public final Object unmarshal( Object obj_, IUnmarshallingContext ctx_ ) throws JiBXException {
		// access values needed to create object and handle object unmarshalling
		if (obj_ == null) {
			obj_ = ClassMapParameter.JiBX_ClassMapBinding_newinstance_1_0( null, (UnmarshallingContext) ctx_ );
		}
		// The attribute step must run before parsePastStartTag, because it reads from the start
		// tag the parser is still on.
		ClassMapParameter objama_ = (ClassMapParameter) obj_;
		// unmarshal required attributes if not already processed
		( (UnmarshallingContext) ctx_ ).parseToStartTag( null, "parameter" );
		// process as mapped object
		objama_ = ClassMapParameter.JiBX_ClassMapBinding_unmarshalAttr_1_0( objama_, (UnmarshallingContext) ctx_ );
		( (UnmarshallingContext) ctx_ ).parsePastStartTag( null, "parameter" );
		( (UnmarshallingContext) ctx_ ).parsePastCurrentEndTag( null, "parameter" );
		// The returned object is the one the attribute step produced.
		return objama_;
	}
}
