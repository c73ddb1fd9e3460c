package com.zenvonor.orion.sdata.servlet;

/**
 * ServiceOperation interfaces is a simple structure that stores information
 * about a service operation. A web service may implement this interface in order
 * to provide metadata about its supported service operations.
 */
public interface ServiceOperation {
    /**
     * The operation name; for example it is the name found in the URI.
     */
    String getName();
    String getDescription();

    /**
     * Executes the requested service operation.
     * This method could be called on a servlet thread or a task thread, depending on the synchronous vs. asynchronous nature of the service operation.
     *
     * When this method is called on a servlet thread:
     * 1) the asyncListener argument will be null.
     * 2) the operation should perform the requested work and return the response back to the caller of this method
     *
     * When this method is called on a worker thread (a.k.a a task thread for asynchronous execution):
     * 1) the asyncListener argument will not be null.
     * 2) the operation should perform the requested work and report status at appropriate points in the execution of the service operation.
     *
     * @param request       - The request object that represents the specified service operation being executed and the arguments passed to the operation.
     * @param asyncListener - If set, then this method is being executed on a task thread and progress should be reported via this callback.
     *                        Ignored in general, if this is null.
     * @return the ResourceResponse to return to the client.
     */
    ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener asyncListener);

    /**
     * Shutdown the ServiceOperation.
     * This method can be used to shutdown and free any resources associated with the service operation.
     */
    void shutdown();
}
