package com.zenvonor.orion.sdata.servlet;

/**
 * TrackingIDMap an abstract tracking map interface
 */
public interface TrackingIDMap {

    /**
     * Check to see if the tracking ID exists in the map
     *
     * @param id - the tracking ID of the operation.
     * @return true if the tracking ID exists in the map. False, if not.
     */
    boolean exists(String id);

    /**
     * Add a tracking ID to the map
     *
     * @param id - the tracking ID to add.
     */
    void add(String id);

    /**
     * Add a tracking ID to the map
     *
     * @param id - the tracking ID to add.
     * @param payload - the object to associate with the tracking ID.
     */
    void add(String id, Object payload);

    /**
     * Remove a tracking ID from the map
     *
     * @param id - the tracking ID to remove.
     */
    void remove(String id);

    /**
     * Cleanup the map
     */
    void cleanup();

    /**
     * Find the number of tracking IDs in the map
     *
     * @return the number of elements in the map
     */
    int size();

    /**
     * Get entry from the map
     *
     * @param key - the tracking ID to look up.
     * @return the object associated with the tracking ID
     */
    Object get(String key);

    /**
     * Clears the map
     */
    void clear();
}
