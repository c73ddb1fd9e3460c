package com.zenvonor.orion.sdata.servlet;

/**
 * TrackingIDInfo holds a tracking ID and the name of its operation.
 */
public class TrackingIDInfo {

    /**
     * Set only in the constructor; there are no setters.
     */
    private String trackingID;
    private String operationName;

    public TrackingIDInfo(String id, String name) {
        trackingID = id;
        operationName = name;
    }

    public String getTrackingID() {
        return trackingID;
    }

    public String getOperationName() {
        return operationName;
    }
}
