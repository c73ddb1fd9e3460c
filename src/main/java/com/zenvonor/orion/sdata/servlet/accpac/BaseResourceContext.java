/*
 * Base ResourceContext that stores tagged objects in a per-instance map; putting a tag again
 * overwrites its value, and unknown tags read back null.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceContext;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseResourceContext implements ResourceContext {

	protected Map<String, Object> contextMap = new HashMap<String, Object>();

	@Override
	public Object get(final String tag) {
		return this.contextMap.get(tag);
	}

	@Override
	public void put(final String tag, final Object object) {
		this.contextMap.put(tag, object);
	}
}
