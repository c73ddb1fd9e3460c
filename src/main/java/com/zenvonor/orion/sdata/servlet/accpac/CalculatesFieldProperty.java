package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;

/**
 * Implementations move a resource field's value between a View and an SData element, in both
 * directions.
 */
public interface CalculatesFieldProperty {
	/**
	 * Method to get the property of a resource field.
	 */
	public SDataResourceElement getFieldResourceElement(View v, ResourceField resourceField, ViewField viewField);
	
	/**
	 * Method to set the property of a resource field.
	 */
	public Boolean setFieldResourceElement(View v, ResourceField resourceField, Boolean hasChanges, SDataResourceElement fieldElement);
	
}
