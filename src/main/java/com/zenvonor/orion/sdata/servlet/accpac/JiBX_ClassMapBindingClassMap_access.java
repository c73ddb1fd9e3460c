/*
 * Reads the root classMap element with no namespace into a ClassMap. Unlike the contract and
 * resource readers, it has no attribute step. It moves straight past the start tag, reads the
 * child content, and consumes the closing tag.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ClassMapBindingClassMap_access implements IUnmarshaller {
	public final boolean isPresent( IUnmarshallingContext ctx_ ) throws JiBXException {
		// This is true only when the parser sits at a classMap element with no namespace.
		return ctx_.isAt( null, "classMap" );
	}

	public final Object unmarshal( Object obj_, IUnmarshallingContext ctx_ ) throws JiBXException {
		// access values needed to create object and handle object unmarshalling
		if (obj_ == null) {
			// A new ClassMap is created only when the caller does not supply one to fill.
			obj_ = ClassMap.JiBX_ClassMapBinding_newinstance_1_0( null, (UnmarshallingContext) ctx_ );
		}
		ClassMap objama_ = (ClassMap) obj_;
		( (UnmarshallingContext) ctx_ ).parsePastStartTag( null, "classMap" );
		// process as mapped object
		objama_ = ClassMap.JiBX_ClassMapBinding_unmarshal_1_0( objama_, (UnmarshallingContext) ctx_ );
		( (UnmarshallingContext) ctx_ ).parsePastCurrentEndTag( null, "classMap" );
		// The result is the object the child-content step returned.
		return objama_;
	}
}
