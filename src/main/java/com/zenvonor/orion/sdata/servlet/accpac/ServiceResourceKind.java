package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKindNotFoundException;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.ServiceOperation;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds $service handling on top of view resources and caches service operations per resource.
 */
public class ServiceResourceKind extends ViewResourceKind {
    
    private final static Logger logger = LoggerFactory.getLogger(ServiceResourceKind.class); 
    /**
     * Cache of created operations per resource; a HashMap with no locking, so concurrent requests
     * may race on it.
     */
    private final Map<Resource, Map<String, ServiceOperation>> resourceToServicesMap = new HashMap<Resource, Map<String,ServiceOperation>>(); 

     public ServiceResourceKind(ApplicationContext applicationContext,
            ResourceContext resourceContext) {
        super(applicationContext, resourceContext);
    }

    @Override
    public ResourceResponse handleRequest(
            SDataRequest request, AsyncStatusListener listener) {
        if(request == null){
            throw new IllegalArgumentException();
        }
        
        if(!request.isServiceRequest()){
            // Non-service requests fall through to normal view handling.
            return super.handleRequest(request, listener);
        }
        
        try {
            // if there were errors loading resource profiles
            AccpacHelper.logAndClearErrors(logger,
                    getResourceContext().getAccpacProgram().getErrors());
            
            final Resource resource = getServiceResource(request.getResourceElements());

            if(resource == null){
                throw new ResourceKindNotFoundException("Resource kind does not exist");
            }

            if(request.isServiceListRequest()){
                 // Listing services is allowed only with GET.
                 if(request.getMethod() != SDataRequest.SDataMethod.GET ){
                    throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
                }
                return doServiceList(request, resource);
            } else {
                 return doService(request, listener, resource);
            }
        } finally {
            // Errors raised while handling are always moved into the request diagnoses, even when
            // an exception is thrown.
            request.getSDataDiagnoses().addAll(AccpacHelper.logAndMoveErrors(logger, 
                    getResourceContext().getAccpacProgram().getErrors()));
        }
    }

    /**
     * Executes a service operation.
     * @param request HTTP request that could result in a new service resource to be created.
     * The request can not be null.
     * @param serviceResource the service resource to be created
     * The serviceResource can not be null.
     * @return a resource response representing the service called with the parameters set
     * by in the payload.
     */
    private ResourceResponse doService(SDataRequest request, AsyncStatusListener listener,
            final Resource serviceResource){
        // get the operation name from the request
        // Either get the service operation from cache or create a new one,
        // then let it handle the request
        String operationName = request.getTrackingIDInfoRequest().getOperationName();
        
        // access the Map assigned to the current serviceResource, retrieve service from it
        Map<String,ServiceOperation> operationMap = resourceToServicesMap.get(serviceResource);
        if (operationMap == null) {
            // Create operation Map
            operationMap = new HashMap<String, ServiceOperation>();
            resourceToServicesMap.put(serviceResource, operationMap);
        }
        
        ServiceOperation service = null;
        // found operationName in Map of ServiceOperation instances? - match will not be case-sensitive
        boolean services_found = false;
        // Lookup ignores case, while the map keys keep the spelling of the first request that
        // created them.
        for ( Map.Entry<String, ServiceOperation> entry : operationMap.entrySet() ) {
            if ( entry.getKey().equalsIgnoreCase(operationName) ) {
                service = entry.getValue(); 
                services_found = true;
                break;
            }
        }
        // A null result from createService is cached too, so an unknown operation is not looked up
        // again in the service map.
        if ( services_found == false ) {
            // Create service associated to serviceResource
            service = createService(operationName, serviceResource);
            // Map associated to the current serviceResource assigned Service
            operationMap.put(operationName, service);
        }
        
        // Covers an unknown operation, a missing class name, or a class that is not a BaseService.
        if(service == null){
            throw new NotFoundException("The requested resource or property is not found");
        }
        
        return service.handleRequest(request, listener);
    }

    /**
     * Creates a new instance of a class implementing the service interface.
     * The class implementing the service is configured in the service map corresponding to this resource.
     * @param serviceResource resource used to retrieve the serviceMap
     * The serviceResource can not be null
     * @return a new instance of a class implementing the Service interface
     */
    private ServiceOperation createService(String operationName,
            final Resource serviceResource) {
        final List<Service> services = getServices(serviceResource);

        if (services != null && !services.isEmpty()){
            Service service = null;
            for(Service s: services){
                // The first service whose name matches, ignoring case, wins when names repeat.
                if(operationName.equalsIgnoreCase(s.getName())){
                    service = s;
                    break;
                }
            }
            
            if (service == null){
                //operation requested not found among list of existing operations in XML services file
                return null;
            } else {
                final String serviceClassName = service.getClassName();
                if(serviceClassName != null && !serviceClassName.isEmpty()){
                    return instantiateService(serviceResource, service, serviceClassName);
                } else {
                    // when class name is not specified we should return null
                    return null;
                }
            }

        } else {
            // if XML file service not found, we should return null
            return null;
        }
    }

    /**
     * Instantiates a object of a class specified by its implementation.
     * @param serviceResource resource corresponding to this service
     * @param service service corresponding to this instance
     * @param serviceClassName class implementing the Service interface
     * @return a new Service object, or null if the class does not extend BaseService
     * @throws RuntimeException if the class is not found, could not be instantiated
     * or has no constructor with the parameters ApplicationContext, ResourceContextImpl,
     * Resource, Service and SDataViewSet.
     */
    private ServiceOperation instantiateService(final Resource serviceResource,
            final Service service, final String serviceClassName) {
        try {
            // The class is loaded without initializing it being checked separately; one not
            // derived from BaseService gives null rather than an error.
            if(!BaseService.class.isAssignableFrom(Class.forName(serviceClassName))){
                // the class is not a BaseService
                return null;
            }
            final Class<? extends BaseService> serviceClass = Class.forName(serviceClassName).
                    asSubclass(BaseService.class);
            // The class must have a public constructor taking exactly these five types in this
            // order.
            final Constructor<? extends BaseService> constructor = serviceClass.getConstructor(
                    new Class[]{ApplicationContext.class, ResourceContextImpl.class, 
                            Resource.class, Service.class, SDataViewSet.class});
            return constructor.newInstance(this.getApplicationContext(),
                    this.getResourceContext(),
                    serviceResource, service, this.viewSet);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found: " + serviceClassName, e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // The constructor's own unchecked exception (e.g. UnauthorizedException of a report
            // the user may not run) is passed on as it is, so that it gives its own status.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Get all the services provided by the specified resource.
     * @param request HTTP request. The request cannot be null
     * @return resource response with the collection feed with a category of service
     */
    private ResourceResponse doServiceList(SDataRequest request, final Resource resource){
        
        List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
        
        final List<Service> services = getServices(resource);
        
        // A resource with no service map gives an empty feed, not an error.
        if(services != null){
            // operation id, and operation link
            final String idBase = request.getFullURL() + '/';
            
            final String resourceName = resource.getDescription();
            for(Service s: services){
                String operationName = s.getName();
                String operationDesc = resourceName + " " + operationName;
                entries.add(SDataResponseEntry.newIntermediateEntry(Category.operation, idBase + operationName, operationDesc,
                        operationDesc + " operation"));
            }
        }
        
        // category is service
        SDataResponseFeed feed = new SDataResponseFeed(entries, null, request.getResourceSetURL(), request.getFullURL(), null,
                Category.service);
        
        return new ResourceResponseImpl(feed, 200);
    }
    
    /**
     * Process the resource elements after a $service element.
     * @param resourceElements to be analized
     * @return Resource
     */
    private Resource getServiceResource(List<ResourceElement> resourceElements){

        Resource resource = null;
        boolean handledService = false; 
        int countResourceElementsAfterService = 0;
        String operationName = null;
        for(ResourceElement re: resourceElements){
            
            final String resourceName = re.getName();
            
            // Only the first $service switches modes; elements before it must resolve as
            // sub-resources.
            if(!handledService && re.getName().equalsIgnoreCase("$service")){
                // accept any number of resources before $service
                handledService = true;
            }
            else if(handledService){
                // proccess resources after $service
                
                if (++countResourceElementsAfterService == 1){ // operation
                    // operation
                    if(resourceName.charAt(0)== '$'){
                        throw new MalformedURLException("Resource "+ resourceName +  " cannot follow "+
                                "$service");
                    }
                    operationName = resourceName;
                } else if (countResourceElementsAfterService == 2){
                    // $schema or $template?
                    if(resourceName.equalsIgnoreCase("$schema") ||
                            resourceName.equalsIgnoreCase("$template")){
                        // do nothing with $schema or $template
                    } else {
                        throw new MalformedURLException("Resource "+ resourceName + " cannot follow "+ operationName +
                                ". Only "+"$schema"+" or "+
                                "$template" + " can follow " + operationName);
                    }
                } else {
                    // $schema and $template should be the last ones
                    throw new MalformedURLException("$schema or $template should be the last resource");
                }
            }
            else {
                //does the collection contain this resource
                resource = subresourceOfResourceElement(resource, re);

                if(resource == null ){
                    throw new MalformedURLException("Resource "+resourceName+" is not known");
                }
            }
        }
        
        // Returns null when no element came before $service, which the caller reports as an
        // unknown resource kind.
        return resource;
    }

    /**
     * @param resource
     * @return a service map for this resource or null it is not found
     */
    private List<Service> getServices(final Resource resource) {
        final String serviceMapFile = resource.getServiceMapFile();
        // A missing or empty service map name means the resource has no services.
        if(serviceMapFile == null || serviceMapFile.isEmpty()){
            return null;
        }
        // get the service map file from the resource configuration directory
        File file = getResourceContext().getConfigurationFile(
                "serviceMap", serviceMapFile);
        // fall back to the resourceMap directory
        if(!file.exists()){
            file = getResourceContext().getConfigurationFile(
                    "resourceMap", serviceMapFile);
            
        }

        // The file is parsed again on every call; results are not cached here.
        final ServiceMap serviceMap = ServiceMapFileXMLParser.parse(file);
        if(serviceMap == null){
            return null;
        } else {
            return serviceMap.services;
        }
    }

    @Override
    public void shutdown() {
        // iterate Map services and release instances of ServiceOperation objects
        for (final Map<String, ServiceOperation> operationMap : resourceToServicesMap.values()) { 
            // iterate Map operatioMap of ServiceOperation instances associated to a collection Resource 
            for (final ServiceOperation serviceOp : operationMap.values()) { 
                // Callback to free resources at a ServiceOperation instance
                if (serviceOp != null) {
                    // Null entries from cached failed lookups are skipped.
                    serviceOp.shutdown();
                }
            } 
            // Free ServiceOperation instances Map 
            operationMap.clear();
        }
        // Free resourceToServicesMap Map which associates collections resources with lists of services
        resourceToServicesMap.clear();
        
        // Invoke superclass shutdown()
        super.shutdown();
    }
}
