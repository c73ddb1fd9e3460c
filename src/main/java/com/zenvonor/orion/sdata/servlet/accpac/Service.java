package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Stores a mapping of an SData service name to an AccpacView service
 * name.
 */
public class Service implements IUnmarshallable, IMarshallable {
	
	/**
	 * The name of the SData service. 
	 */
	private String name;
	
	/**
	 * The fully qualified class name to associate the service name with. 
	 * This is stored in string format so that the service can be created
	 * on-demand.
	 */
	private String	className;
	
	/**
	 * The ID of the view used by this service.
	 */
	private String viewID;
	
	/**
	 * The name of the report form which can be valid for the report service.
	 */
	private String	reportName;

	/**
	 * This lists the JiBX binding factory that serves this class; the runtime looks it up by this
	 * name.
	 */
	public static final String JiBX_bindingList =
		"|com.zenvonor.orion.sdata.servlet.accpac.JiBX_serviceMapBindingFactory|";
	
	
	/**
	 * Returns the view ID if specified.
	 * 
	 * @return View service name to use with this service.
	 */
	public String getViewID() {
		return viewID;
	}
	
	/**
	 * Changes the view ID if specified.
	 * 
	 * @param viewID The view name to use with this service.
	 */
	public void setViewID(final String viewID) {
		// A null view ID is stored as "", so getViewID never returns null once the setter has run.
		if (viewID == null) {
			this.viewID = "";
		} else {
			this.viewID = viewID;
		}
	}
	
	/**
	 * Returns the service name. This is valid for all services.
	 * 
	 * @return Service name.
	 */
	public String getName() {
		return name;
	}


	/**
	 * Changes the service name. This is valid for all services.
	 * 
	 * @param name Service name.
	 */
	public void setName(final String name) {
		this.name = name;
	}


	/**
	 * Returns the fully qualified class name to instantiate for this service.
	 * 
	 * @return Fully qualified class name to use with this service.
	 */
	public String getClassName() {
		return className;
	}


	/**
	 * Changes the fully qualified class name to instantiate for this service.
	 * 
	 * @param className Fully qualified class name to use with this
	 * service.
	 */
	public void setClassName(final String className) {
		this.className = className;
	}

	/**
	 * Sets the report name.
	 * @param reportName The name of the report to use with this service.
	 */
	public void setReportName(final String reportName) {
		// A null report name is stored as "", in the same way as the view ID.
		if (reportName == null) {
			this.reportName = "";
		} else {
			this.reportName = reportName;
		}
	}
	
	/**
	 * Gets the report name to use with this service.
	 * @return name of a report form.
	 */
	public String getReportName() {
		return this.reportName;
	}

	public static Service JiBX_serviceMapBinding_newinstance_1_0(Service obj,
			UnmarshallingContext ictx) throws JiBXException {
		// default processing, simple creation
		if (obj == null) {
			obj = new Service();
		}
		return obj;
	}

	public static Service JiBX_serviceMapBinding_unmarshalAttr_1_0(Service obj,
			UnmarshallingContext ictx) throws JiBXException {
		// Only name and className are read from attributes, and both may be null if the attribute
		// is absent.
		ictx.pushTrackedObject(obj);
		obj.setName(ictx.attributeText((String) null, "name"));
		obj.setClassName(ictx.attributeText((String) null, "className"));

		// all attributes unmarshalled, so finish processing for object
		ictx.popObject();
		return obj;
	}

	public static Service JiBX_serviceMapBinding_unmarshal_1_0(Service obj,
			UnmarshallingContext ictx) throws JiBXException {
		ictx.pushObject(obj);
		// The viewID and reportName elements are optional; when missing they become "" through the
		// setters.
		obj.setViewID(ictx.parseElementText(null, "viewID", null));
		obj.setReportName(ictx.parseElementText(null, "reportName", null));

		// all attributes and content unmarshalled, so finish processing
		ictx.popObject();
		return obj;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Service").unmarshal(this, ctx);
	}

	public String JiBX_getName() {
		return "com.zenvonor.orion.sdata.servlet.accpac.Service";
	}

	public String JiBX_className() {
		return "com.zenvonor.orion.sdata.servlet.accpac.Service";
	}

	public static void JiBX_serviceMapBinding_marshalAttr_1_0(Service obj,
			MarshallingContext ictx) throws JiBXException {
		ictx.pushObject(obj);
		ictx.attribute(0, "name", obj.getName()).attribute(0, "className", obj.getClassName());

		// all attributes marshalled, so finish processing
		ictx.popObject();
	}

	public static void JiBX_serviceMapBinding_marshal_1_0(Service obj,
			MarshallingContext ictx) throws JiBXException {
		ictx.pushObject(obj);
		MarshallingContext mCtx = ictx;
		// These null checks only skip output for objects whose setters were never called.
		// Otherwise, an empty string is still written as an element.
		if (obj.getViewID() != null) {
			mCtx = mCtx.element(0, "viewID", obj.getViewID());
		}
		if (obj.getReportName() != null) {
			// The reportName element is written after viewID; the return value is ignored because
			// nothing follows it.
			mCtx.element(0, "reportName", obj.getReportName());
		}
		ictx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller("com.zenvonor.orion.sdata.servlet.accpac.Service").marshal(this, ctx);
	}
}
