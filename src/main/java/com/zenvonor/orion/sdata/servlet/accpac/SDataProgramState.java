package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.TrackingIDMap;

import java.util.HashMap;
import java.util.Map;

final class SDataProgramState {
	
	private Map<String,Object> storageMap;
    
	private static final String RESOURCE_KIND_POOL_TAG = "RESOURCE_KIND_POOL_TAG";
	
	private static final String TRACKING_ID_MAP_TAG = "TRACKING_ID_MAP_TAG";
	
	/**
	 * Construct a storage pattern for the Program of the given authorization token
	 */
	 public SDataProgramState (final String authorizationToken) {
		 
		 // An unknown token fails here with a RuntimeException before any storage is touched.
		 this(getProgram(authorizationToken));
		 
	 }
	 
	 /**
	  * Construct a storage pattern for the given Program
	  */
	 public SDataProgramState (final Program program){
		 
		 init(program);
		 
	 }
	 
	 /*
	 * Stores a resource kind pool.
	 */
	public void storeResourceKindPool(ResourceKindPool resourceKindPool) {
		 // Only one pool is kept per program, so storing a pool replaces any earlier one.
		 storageMap.put(RESOURCE_KIND_POOL_TAG, resourceKindPool);
		 
	}
    
	/**
	 * Tries to obtain a resource kind pool from previous storage, but return null if there is not one.
	 * @return the resource kind pool if it had previously been stored.
	 */
	public ResourceKindPool getResourceKindPool() {
       
		ResourceKindPool result = null;
		 
		try{
			 Object value = storageMap.get(RESOURCE_KIND_POOL_TAG);
			 
			 if (value == null) {
				 //do nothing, it is okay
			 }
			 else {
				 result = (ResourceKindPool)value;
			 }
			 
		 }
		 catch(ClassCastException ex){
			 throw ex;
		 }
		return result;
	}
	
	/**
	 * Stores the tracking ID map 
	 */
	public void storeTrackingIDMap(TrackingIDMap trackingIDMap) {
		 storageMap.put(TRACKING_ID_MAP_TAG, trackingIDMap);
		 
	}
    
	/**
	 * Retrieves the tracking ID map 
	 */
	public TrackingIDMap getTrackingIDMap() {
       
        TrackingIDMap result = null;
		 
		 try{
		     result = (TrackingIDMap)storageMap.get(TRACKING_ID_MAP_TAG);
			 
		 }
		 catch(ClassCastException ex){
			 throw ex;
		 }
		return result;
	}
	
	/**
	 * Provides the program from the authorization token or throws a RuntimeException
	 */
    private static Program getProgram(String authorizationToken) {

    	Program program = AuthenticatorImpl.getProgramFromToken(authorizationToken);

        if (program == null) {
            throw new RuntimeException("Error. Cannot find Accpac program for authToken:" + authorizationToken);
        }
        return program;
	}
    
    // Shares the storage map through the program's user data
    private void init(Program program)
    {
        
        try {
        	
		   
			// The first state object for a program creates the map and attaches it; later ones
			// share the same map through userData, so values stored by one are seen by all.
			if (program.userData == null) {
				
				// storageMap is always null here because init runs only from the constructor.
				if (storageMap == null) {
					storageMap = new HashMap<String,Object>();
				}
				
				program.userData = storageMap;
			}
			else  {
				 
				 // This is an unchecked cast, so a userData of another type fails with
				 // ClassCastException here, but a Map with values of other types fails later in
				 // the getters.
				 storageMap = (Map<String,Object>)program.userData;	
			}
			 
        
		} catch (ClassCastException e) {
			
			throw e;
		}

    }
    
}
