package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceField;

/**
 * A resource field whose value is handled by a CalculatesFieldProperty
 * implementation.
 */
public class CalculatedField extends ResourceField {
	
	private final CalculatesFieldProperty calculatedFieldProperty;

	/**
	 * Nothing checks the property for null; the rest of the field comes from super(field).
	 */
	public CalculatedField(ResourceField field, CalculatesFieldProperty calculatedFieldProperty) {
		super(field);
		this.calculatedFieldProperty = calculatedFieldProperty;
	}

	public CalculatesFieldProperty getCalculatesFieldProperty() {
		return calculatedFieldProperty;
	}

}
