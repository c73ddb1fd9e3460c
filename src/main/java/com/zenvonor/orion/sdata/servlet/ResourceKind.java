package com.zenvonor.orion.sdata.servlet;

/**
 * Object which encapsulate the SDataRequest processing logic.
 * Instance of this class should hold all the state between
 * execution of the execution of each request.
 */
public interface ResourceKind {

    /**
     * Logic to execute when shutting the object down.
     */
    void shutdown();

    /**
     * Gets the name of the resource.
     * @return the resource name.
     */
    String getName();

    /**
     * This method handles the processing of the SDataRequest passed in.
     * @param request The SDataRequest to process.
     * @param statusListenter The AsyncStatusListener for async requests or null otherwise.
     * @return The ResourceResponse that represents the data being requested.
     */
    ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener statusListenter);

    /**
     * Gets the unique identifier for this ResourceKind. Used by async polling request.
     * @return The unique ID for this ResourceKind.
     */
    String getInstance();
}
