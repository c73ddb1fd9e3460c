package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.List;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX adapter for unmarshalling into existing lists.
 */
public abstract class JiBX_MungeAdapter {
	/**
	 * A List cannot be instantiated here, so the caller has to supply an existing list, and null
	 * throws.
	 */
	public static List JiBX_ClassMapBinding_newinstance_1_0( List ob, UnmarshallingContext ctx ) throws JiBXException {
		if (ob != null) {
			return ob;
		}
		throw new JiBXException( "Cannot create instance of interface or abstract class java.util.List" );
	}

	/**
	 * Items are appended to the given list and are never cleared, so entries the list already
	 * holds are kept.
	 */
	public static List JiBX_ClassMapBinding_unmarshal_1_0( List obj_, UnmarshallingContext ctx_ ) throws JiBXException {
		// push object for checking duplicate occurrences
		ctx_.pushTrackedObject( obj_ );
		// loop handling any nested structures found in collection
		while (!ctx_.isEnd()) {
			// add item
			Object item_ = ctx_.unmarshalElement();
			// Each child element is unmarshalled with its own mapping and added in document order
			// until the enclosing end tag.
			obj_.add( item_ );
		}
		// pop object and return result
		ctx_.popObject();
		return obj_;
	}
}
