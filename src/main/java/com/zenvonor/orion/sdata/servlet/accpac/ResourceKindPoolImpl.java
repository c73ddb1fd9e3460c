package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceKindInfo;
import com.zenvonor.orion.sdata.servlet.ResourceKindNotFoundException;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceKindInfo;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jcip.annotations.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a pool of ResourceKind objects for a given user/organization in the context of a sdata authorization token.
 * <p>
 * The pool tracks stateless resource kinds by resource kind name and stateful resource kinds by connection ID.
 * When the pool is shut down, all of its resource kinds are shut down and its Program and Session are disposed.
 */

@ThreadSafe
final class ResourceKindPoolImpl implements ResourceKindPool {

    @NonNull
    private static final Logger logger = LoggerFactory.getLogger(ResourceKindPoolImpl.class);

    private final static String NOT_CORRECT_SEQUENCE_FOR_CONNECT_MESSAGE = "The stateful sequence number for the connect request must be 1";

    private final static String NOT_NEXT_SEQUENCE_MESSAGE = "The provided sequence number is not the next sequence number for the connection.";

    private final static String NOT_A_DUPLICATE_MESSAGE = "The request is not the same as the last one that used that sequence number";

    private final static int MAX_RETRIES = 5;

    private final static int WAIT_TIME = 1000; //wait 1 second

    /**
     * Tracker of stateless connections held in this pool. Stateless connections are normal sdata requests with no use of stateful connections.
     * <p>
     * An instance of SDataResourceKindInfo will be contain the ResourceKind and the userID of whose stateless request caused the
     * ResourceKind to be created.
     * <p>
     * In this map, the key is the resource kind name, and the value is a list of SDataResourceKindInfo.
     */
    private final ConcurrentMap<String, List<SDataResourceKindInfo>> statelessResourceKindMap = new ConcurrentHashMap<String, List<SDataResourceKindInfo>>();

    /**
     * Tracker of stateful connections held in this pool, keyed by connection ID.
     * <p>
     * An instance of StatefulResourceKindInfo will wrap the ResourceKind.
     */
    private final ConcurrentMap<String, StatefulResourceKindInfo> statefulResourceKindMap = new ConcurrentHashMap<String, StatefulResourceKindInfo>();

    /**
     * The set of ResourceKind instances that are currently in use.
     */
    private final Set<ResourceKind> lockedResourceSet = new HashSet<ResourceKind>();

    @NonNull
    private final PoolManager resourceKindManager;

    @NonNull
    private final ApplicationContext applicationContext;

    @NonNull
    private final String authToken;

    @NonNull
    private final String userID;

    @NonNull
    private final String userInstance;

    @NonNull
    private final Program program;

    @NonNull
    private final PoolFinderImpl poolOwner;

    /**
     * Construct a resource kind pool for a given user/organization in the context of an authorization token.
     *
     * @param context Context that wraps the servlet environment.
     * @param authorizationToken The authorization token originated from a user providing username/password for Accpac authorization.  An authorization
     * token represents a pool of ResourceKinds.
     * @param resourceKindPoolOwner The finder that holds this pool.
     */
    ResourceKindPoolImpl(ApplicationContext context, String authorizationToken, PoolFinderImpl resourceKindPoolOwner) {

        resourceKindManager = PoolManager.getManagerOfContext(context);

        applicationContext = context;

        authToken = authorizationToken;
        poolOwner = resourceKindPoolOwner;

        //A program instance corresponding to the authorization token is obtained for resourcekind's use
        //note the program instance will persist in the pool and needs to be disposed when pool is disposed.
        program = AuthenticatorImpl.getProgramFromToken(authorizationToken);

        if (program == null) {
            throw new IllegalStateException("The authorization token did not refer to an accessible program when creating its pool");
        }

        //current logged in user name
        userID = program.getSession().getUserID();
        userInstance = AuthenticatorImpl.getUserInstance(authToken);
    }

    /**
     * Checks a given ResourceKind instance back into the pool so that it can be used to handle other sdata requests.
     *
     * @param resourceKind The ResourceKind to check back in.
     * @param request The sdata request, whether connect, stateless, or stateful, that was handled by the resource kind.
     * @param response The response from the sdata request, whether connect, stateless, or stateful.
     * @param runtimeCrashException An unhandled or uncaught exception that occurred while request was being processed.
     */
    @Override
    public void checkIn(ResourceKind resourceKind, SDataRequest request, ResourceResponse response, RuntimeException runtimeCrashException) {
        // Connect requests and stateful requests both keep their response, so a repeated request
        // with the same sequence number can be answered from it; stateless requests keep nothing.
        if (request.isConnectRequest() || !request.isStatelessRequest()) {
            // A DELETE connect has already removed the entry from the map, so this lookup returns
            // null and the response is not stored.
            final StatefulResourceKindInfo resourceInfo = statefulResourceKindMap.get(request.getConnectionID());
            //put the response info inside the resource info so that duplicated requests can be returned
            if (resourceInfo != null) { //a resource is not being tracked unless it is stateful
                resourceInfo.setLastResponse(response, runtimeCrashException);
            }
        }
        // Unlocking always happens, even when no stateful entry was found, so a checked-out
        // resource kind never stays locked.
        unlockResource(resourceKind);
    }

    /**
     * Checks out a resource kind associated with a request.  A checked out resource kind needs to be checked in.
     *
     * @param request The request that gives the resource kind name being checked out from the pool,
     * or the connection id and sequence number for checking out an already created resource
     * @param authToken the authorization token of the request.
     * @return the checked out resource kind instance.
     */
    @Override
    public ResourceKind checkOut(SDataRequest request, String authToken) {
        //When there is no resourceKindName in the request, it might still be a valid request if they just wanted to get the resource doc
        if (request.getResourceElements().size() == 0) {

            // A request with no resource elements gets a fresh unpooled resource kind, so nothing
            // needs to be checked back in to a map.
            return new IntermediateResourceKind(applicationContext, null);
        }

        if (request.isConnectRequest()) { //Connect or disconnect request
            return handleConnectionRequest(request);
        } else if (request.isStatelessRequest()) { //Stateless request
            // Connect is tested first because a connect request also carries a connection ID and
            // sequence number.
            return statelessCheckOut(request);
        }
        //Assumed stateful
        return statefulCheckOut(request);

    }

    /**
     * Remove any ResourceKind instances held just by this pool.  After this call, there should be no elements in the maps
     * of this pool.
     */
    @Override
    public void shutdown() {

        //Make sure the Program stops having a pool.
        AuthenticatorImpl.disconnectProgramFromToken(authToken);

        //Make sure the finder stops having a ResourceKindPool
        poolOwner.removeFromList(this);

        // The session is fetched before disposal so that the program and session can both be
        // disposed after the resource kinds, which use the program, have been shut down.
        Session session = program.getSession();

        //Get the information that can be printed about the user and company at shutdown of the pool
        logShutdown(session);

        // Shutdown does not consult the locked set, so resource kinds still checked out are shut
        // down too.
        for (List<SDataResourceKindInfo> resourceKindList : statelessResourceKindMap.values()) {
            for (SDataResourceKindInfo resourceKindInfo : resourceKindList) {
                resourceKindInfo.getResourceKind().shutdown();
            }
        }
        statelessResourceKindMap.clear();

        for (StatefulResourceKindInfo resourceKindInfo : statefulResourceKindMap.values()) {
            resourceKindInfo.getResourceKind().shutdown();
        }
        statefulResourceKindMap.clear();

        // Clearing the locked set means any later check-in of a resource kind from this pool
        // simply finds nothing to remove.
        lockedResourceSet.clear();

        program.dispose();
        session.dispose();

    }

    /*
     * Provide details about the user property being shutdown, such as username and company ID
     */
    private void logShutdown(Session session) {

        // The null check covers a program whose session is already gone.
        String connectionKind = "user " + userID + (session == null ? " on an unknown dataset" : " on dataset " + session.getCompanyID());

        logger.trace("The Sage Accpac Resource Kind Pool for " + connectionKind + " is being shut down");
    }

    @Override
    public Collection<SDataResourceKindInfo> getResourceKindInfo() {

        // The result is a new list, so callers can change it without touching the pool's maps.
        List<SDataResourceKindInfo> tempList = new ArrayList<SDataResourceKindInfo>();

        for (List<SDataResourceKindInfo> currentList : statelessResourceKindMap.values()) {
            tempList.addAll(currentList);
        }

        tempList.addAll(statefulResourceKindMap.values());

        return tempList;
    }

    /**
     * Utility method to get, or create and add to the map, the pool entry for a stateful connection.
     *
     * The last used date of the entry is updated.
     */
    private ResourceKind createStatefulConnection(String connectionID, String resourceKindName) {

        // The get-then-putIfAbsent pattern avoids locking the map; two threads may both build a
        // ResourceKind, but only the one that wins putIfAbsent is kept.
        StatefulResourceKindInfo resourceInfo = statefulResourceKindMap.get(connectionID);

        if (resourceInfo == null) {
            ResourceKind resource = createResourceKind(resourceKindName);
            resourceInfo = new StatefulResourceKindInfo(userID, userInstance, resource);

            //Add the item to the connection/resource map.  If the connection ID in the table was already being added,
            //then use it to avoid creating a duplicate ResourceKind for the same connection ID.
            StatefulResourceKindInfo duplicate = statefulResourceKindMap.putIfAbsent(connectionID, resourceInfo);

            // The losing thread's newly created ResourceKind is dropped without being shut down.
            if (duplicate != null) {
                resourceInfo = duplicate;
            }

        }

        resourceInfo.setLastUsedDate(new Date());

        return resourceInfo.getResourceKind();
    }

    /**
     * This handles the checkout of a resource kind when a request is stateless.
     * First, the resource kind pool will be scanned to get unused stateless resource kind.
     * If all resource kinds in the pool are being used, a new resource kind will be created.
     */
    private ResourceKind statelessCheckOut(SDataRequest request) {

        String resourceKindName = request.getResourceKindName();

        if (resourceKindName == null || resourceKindName.isEmpty()) {
            throw new MalformedURLException();
        }

        // Reusing an idle instance comes first; a new instance is created only when every pooled
        // one for this name is locked.
        ResourceKind resource = getAndLockStatelessResourceKindFromPool(resourceKindName);

        if (resource != null) { //An unused resource was found in the pool
            return resource;
        }
        //No unused resource is in the pool, so a new one is created
        resource = createResourceKind(resourceKindName);

        assert (resource != null);

        // A brand new instance cannot already be in the locked set, so this lock always succeeds.
        final boolean locked = lockResource(resource);

        assert locked;
        // The instance is locked before it is added to the map, so another thread scanning the
        // list cannot take it in between.
        addStatelessResource(resource);
        return resource;

    }

    /**
     * This methods handles the acquiring of the stateful resource kind based on the info in the request.
     * <p>
     * The connection ID corresponds to the key for the statefulResourceKindMap, and is a way to identify
     * a connection between requests.
     * <p>
     * If the sequence number is the next one for the connection, the resource kind is returned locked.
     * For a repeated request, the method createEchoKind delivers a ResourceKind that contains the response obtained
     * when the request was last processed.  Otherwise the request is rejected.
     */
    private ResourceKind statefulCheckOut(SDataRequest request) {

        final String connectionID = request.getConnectionID();
        final int sequenceNumber = request.getSequenceNumber();

        assert connectionID != null && !connectionID.isEmpty();
        //No thread should be allowed to continue if the connection ID is not associated with the connection map.
        final StatefulResourceKindInfo resourceInfo = statefulResourceKindMap.get(connectionID);

        // A stateful request for an unknown connection is rejected rather than creating one; only
        // a connect POST creates entries.
        if (resourceInfo == null) {
            throw new ResourceKindNotFoundException("Resource kind was not found for connectionID:" + connectionID);
        }

        final ResourceKind resource = resourceInfo.getResourceKind();

        assert (resource != null);

        // Waiting lets a request that overlaps a still-running previous request on the same
        // connection get through once that one is checked in, for up to about MAX_RETRIES seconds.
        final boolean locked = lockResourceWithWait(resource);

        if (!locked) {//if a lock is not acquired for the resource even after a wait
            throw new RuntimeException("The server is busy processing another request for connection " + connectionID);
        }

        // On success the resource stays locked and the caller must check it in.
        if (resourceInfo.isNextSequenceNumber(sequenceNumber)) {
            //Sequence number is correct, this request would be considered a stateful request and it should be processed.
            resourceInfo.acceptRequest(request);
            return resource;
        }

        // Every path below releases the lock, because an echo or an error does not use the real
        // resource kind.
        try {

            //It's possible that the request is a duplicate of the last one, so it checks.  
            if (resourceInfo.isRepeatedRequest(request)) {
                return resourceInfo.createEchoKind();
            }
            // Same sequence number but different content is reported separately from a number that
            // is simply out of order.
            if (resourceInfo.isSameSequenceNumber(sequenceNumber)) {
                throw new MalformedURLException(NOT_A_DUPLICATE_MESSAGE);
            }

        } finally {

            unlockResource(resource);
        }
        throw new MalformedURLException(NOT_NEXT_SEQUENCE_MESSAGE);

    }

    /***
     * This method handles connect and disconnect requests.
     * <p>
     * (1)If the request is a POST request, the sequence number must be 1, and the resource kind for the
     * connection is obtained, or created if necessary, and locked.
     * <p>
     * (2)If the request is a DELETE request then it checks if the sequence number is correct, if so the
     * resource kind for the request is returned and the entry is deleted from the statefulResourceKindMap,
     * if not, an error is thrown.
     *
     * @param request an instance of SDataRequest.
     * @return a suitable resource kind instance to be used by RESTlet.
     */

    private ResourceKind handleConnectionRequest(final SDataRequest request) {

        ResourceKind resourceKind;

        SDataRequest.SDataMethod method = request.getMethod();
        final String connectionID = request.getConnectionID();
        final int sequenceNumber = request.getSequenceNumber();
        final String resourceKindName = request.getResourceKindName();

        final boolean locked;

        //Only POST and DELETE should be possible
        switch (method) {

            case POST: {
                // A connection always starts at sequence number 1.
                if (sequenceNumber != 1) {
                    throw new MalformedURLException(NOT_CORRECT_SEQUENCE_FOR_CONNECT_MESSAGE);
                }

                // A POST for an existing connection ID reuses its resource kind instead of
                // creating a second one.
                resourceKind = createStatefulConnection(connectionID, resourceKindName);

                locked = lockResource(resourceKind);
                // A POST for a connection already in use is refused rather than returning its
                // resource kind unlocked.
                if (!locked) {
                    throw new RuntimeException("The server is busy processing another request for connection " + connectionID);
                }
                break;

            }
            case DELETE: {

                final StatefulResourceKindInfo existingResourceInfo = statefulResourceKindMap.get(connectionID);

                if (existingResourceInfo == null) {
                    throw new ResourceKindNotFoundException("Connection " + connectionID + " is not known.");
                }
                // The sequence is checked before locking, so an out-of-order DELETE leaves the
                // connection intact.
                if (!existingResourceInfo.isNextSequenceNumber(sequenceNumber)) {
                    throw new MalformedURLException(NOT_NEXT_SEQUENCE_MESSAGE);
                }

                resourceKind = existingResourceInfo.getResourceKind();

                // No waiting here: if another request holds the resource, the DELETE fails at
                // once.
                locked = lockResource(resourceKind);

                if (locked) {
                    existingResourceInfo.acceptRequest(request);
                    //Delete the resource so that it can no longer be used after it was returned.

                    statefulResourceKindMap.remove(connectionID);
                    // The removed resource kind is returned locked and is not shut down here; the
                    // map just stops handing it out.
                    break;
                }
                // The entry stays in the map when the lock fails, so the DELETE can be retried.
                throw new ResourceKindNotFoundException();
            }
            default:
                throw new MalformedURLException();
        }

        return resourceKind;
    }

    /**
     * If the resourceKind is not locked, it will be locked.
     * Else, it method will return false.
     *
     * @param resourceKind The resource kind evaluated for locking.
     * @return Whether the resource kind is locked.
     */
    private boolean lockResource(ResourceKind resourceKind) {
        // Checking and adding happen under one lock so that two threads cannot both take the same
        // resource kind.
        synchronized (lockedResourceSet) {
            if (!isLockedResource(resourceKind)) {
                lockedResourceSet.add(resourceKind);
            } else {
                return false;
            }
        }
        return true;

    }

    /**
     * Try to lock a resource, if unsuccessful, wait for a second and try again,
     * up to MAX_RETRIES times, until it can be locked.  Gives up when interrupted.
     *
     * @param resourceKind the resource kind to lock.
     * @return whether the resource kind was locked.
     */
    private boolean lockResourceWithWait(ResourceKind resourceKind) {

        boolean locked = false;

        int currentTry = MAX_RETRIES;

        while (currentTry > 0) {
            try {
                // With MAX_RETRIES 5 and WAIT_TIME 1000 ms there are five attempts and five
                // sleeps, about 5 seconds of waiting before giving up.
                if (!lockResource(resourceKind)) {
                    Thread.sleep(WAIT_TIME);
                } else {
                    locked = true;
                    break;
                }
                currentTry--;
            } catch (InterruptedException ex) {
                break;
            }
        }
        return locked;

    }

    /**
     * Unlocks a resource kind, removing its lock.
     *
     * @param resource The resource kind to be unlocked.
     */
    private void unlockResource(ResourceKind resource) {
        synchronized (lockedResourceSet) {
            lockedResourceSet.remove(resource);
        }
    }

    /**
     * Check if a resource kind is locked.
     *
     * @param resourceKind The resource kind to check.
     * @return Whether the resource kind is locked.
     */
    private boolean isLockedResource(ResourceKind resourceKind) {
        // Callers must already hold the lockedResourceSet monitor, because HashSet is not thread
        // safe.
        return lockedResourceSet.contains(resourceKind);
    }

    /**
     * Attempts to find an unlocked resource kind instance in the resource kind pool for the given resource kind name.
     * If it finds an unlocked instance, it locks it.
     *
     * @param resourceKindName The resource kind name for which a resource kind instance is sought from the pool.
     * @return An unlocked resource kind if found, otherwise null.
     */
    private ResourceKind getAndLockStatelessResourceKindFromPool(String resourceKindName) {

        ResourceKind resource = null;

        List<SDataResourceKindInfo> resourceList = statelessResourceKindMap.get(resourceKindName);

        if (resourceList != null) {
            // The list is a CopyOnWriteArrayList, so addStatelessResource can append to it while
            // this loop runs without disturbing the iteration.
            for (SDataResourceKindInfo resourceInfo : resourceList) {

                ResourceKind currentResource = resourceInfo.getResourceKind();

                // A lock failure just means the instance is busy; the scan moves on to the next
                // one.
                if (!lockResource(currentResource)) {
                    continue;
                } else {
                    //Update the last used time  of the resource info
                    resourceInfo.setLastUsedDate(new Date());
                    resource = currentResource;
                    break;
                }

            }
        }

        return resource;
    }

    /**
     * Creates a resource kind for the given resource name, using the class and parameters registered for it in the class map.
     *
     * @param resourceName the name of the new resource for which a corresponding resource kind is needed.
     * @return the created resource instance
     */
    private ResourceKind createResourceKind(String resourceName) {

        final ClassMapResource classMapResourceKind = resourceKindManager.getResource(resourceName);

        ResourceKind resource = null;

        if (classMapResourceKind == null) {
            throw new ResourceKindNotFoundException("Resource kind: " + resourceName + " cannot be found in the classMap.");
        }

        final String resourceKindClassName = classMapResourceKind.getClassName();

        assert (resourceKindClassName != null);
        //Get the context from the location of configurationLocation and add the necessary parameters
        ResourceContextImpl context = new ResourceContextImpl(classMapResourceKind.getConfigurationLocation(), program);

        List<ClassMapParameter> parameters = classMapResourceKind.getParameters();

        if (parameters != null) {
            for (ClassMapParameter classMapParameter : parameters) {
                // Parameters are put in the order they are listed, so a later parameter with the
                // same name replaces an earlier one.
                context.put(classMapParameter.getName(), classMapParameter.getValue());
            }
        }

        // The resource name is set after the parameters, so it is not overwritten by a parameter.
        context.setResourceName(resourceName);

        //Create the resource kind so that it can be added to this pool's table
        resource = resourceKindManager.createResource(resourceKindClassName, applicationContext, context);

        //if the resource kind object is not created, throw an exception.
        if (resource == null) {
            throw new ResourceKindNotFoundException("Failed to create ResourceKind in " + this.getClass().getName() + " .");
        }
        return resource;
    }

    /**
     * The resource kind is added to the resource kind pool as keyed by its resource kind name.
     *
     * @param resource The resource kind.
     */
    private void addStatelessResource(ResourceKind resource) {

        List<SDataResourceKindInfo> resourceInfoList = statelessResourceKindMap.get(resource.getName());

        if (resourceInfoList == null) {

            resourceInfoList = new CopyOnWriteArrayList<SDataResourceKindInfo>();
            // putIfAbsent keeps a single list per name when two threads create the first instance
            // of the same resource kind at once.
            List<SDataResourceKindInfo> duplicate = statelessResourceKindMap.putIfAbsent(resource.getName(),
                    resourceInfoList);
            if (duplicate != null) {
                resourceInfoList = duplicate;
            }
        }

        resourceInfoList.add(new ResourceKindInfo(userID, userInstance, resource));
    }
}
