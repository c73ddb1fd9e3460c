/*
 * Holds the service entries read from a service map XML document and converts them to and from XML
 * through the JiBX runtime. Reading expects a "services" element and adds each nested Service with
 * addService for as long as the registered Service unmarshaller sees one present. Writing emits a
 * "services" element and hands each entry to the registered Service marshaller. The instance
 * marshal and unmarshal methods pass this object to the ServiceMap marshaller or unmarshaller
 * registered in the context.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ServiceMap implements IUnmarshallable, IMarshallable {

    /**
     * Public and mutable: getServices returns this same list rather than a copy, so changes made
     * through any holder are seen by all.
     */
    public List<Service> services = new ArrayList<Service>();
    public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_serviceMapBindingFactory|";
    
    public ServiceMap() {
    }

    public List<Service> getServices() {
        return this.services;
    }
    
    public void addService(Service service) {
        this.services.add(service);
    }
    
    public Iterator<Service> getServicesIterator() {
        return services.iterator();
    }
    
    /**
     * True once at least one service has been added.
     */
    public boolean hasServices() {
        return services.size() > 0;
    }

    /**
     * Reuses a supplied instance, so unmarshalling into an existing map appends to its list
     * instead of replacing it.
     */
    public static ServiceMap JiBX_serviceMapBinding_newinstance_1_0(ServiceMap instance,
            UnmarshallingContext ctx) throws JiBXException {
        ServiceMap newInst;
        
        if (instance == null) {
            newInst = new ServiceMap();
        } else {
            newInst = instance;
        }

        return newInst;
    }
    
    public static ServiceMap JiBX_serviceMapBinding_unmarshal_1_0(ServiceMap serviceMap
            , UnmarshallingContext ctx) throws JiBXException {
        // The object pushed here is popped after the end tag, so the push and the pop must stay
        // paired around all the parsing.
        ctx.pushTrackedObject(serviceMap);
        ctx.parsePastStartTag(null, "services");
        
        // The loop stops at the first child that is not a Service element, and the end tag of
        // "services" is expected right after it.
        while( ((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata"
                + ".servlet.accpac.Service").isPresent(ctx) ) {
            // Passing null asks the unmarshaller to create a fresh Service for each element.
            serviceMap.addService((Service)((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata"
                    + ".servlet.accpac.Service").unmarshal((Object)null, ctx));
        }
        
        ctx.parsePastCurrentEndTag(null, "services");
        ctx.popObject();
        return serviceMap;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ServiceMap")
        .unmarshal(this, ctx);
    }

    public String JiBX_getName() {
        return "com.zenvonor.orion.sdata.servlet.accpac.ServiceMap";
    }

    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.ServiceMap";
    }

    /**
     * Mirrors the unmarshal method, with namespace index 0 for both the start tag and the end tag,
     * and services written in list order.
     */
    public static void JiBX_serviceMapBinding_marshal_1_0(final ServiceMap serviceMap, 
             final MarshallingContext ctx) 
             throws JiBXException {
        Iterator<Service> iterator = null;

        ctx.pushObject(serviceMap);
        ctx.startTag(0, "services");
        
        iterator = serviceMap.getServicesIterator();
        Service service = null;
        while ( iterator.hasNext() ) {
            service = iterator.next();
            ((IMarshallingContext) ctx).getMarshaller("com.zenvonor.orion.sdata"
                + ".servlet.accpac.Service").marshal(service, ctx);
        }

        ctx.endTag(0, "services");
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller("com.zenvonor.orion.sdata.servlet.accpac.ServiceMap")
        .marshal(this, ctx);
    }
}
