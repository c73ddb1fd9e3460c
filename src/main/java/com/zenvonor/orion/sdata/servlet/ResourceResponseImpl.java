package com.zenvonor.orion.sdata.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * Holds the result of an HTTP request to an SData resource. A convenience
 * method is provided that writes the contents to the HttpServletResponse.
 */
public class ResourceResponseImpl implements ResourceResponse {

    /**
     * Defaults to 200, but every constructor overwrites it, so the default is never the value that
     * gets sent.
     */
    private int responseCode = 200;
    private final SDataResponseEntry entry;
    private final SDataResponseFeed feed;

    private final String trackingID;
    private final TrackingPayload tracking;

    /**
     * Creates a ResourceResponse holding the contents of an entry element
     *
     * @param entry The entry to be placed in the Response body.
     * @param responseCode The HTTP response code.
     */
    public ResourceResponseImpl(SDataResponseEntry entry, int responseCode) {
        this.responseCode = responseCode;
        this.entry = entry;
        this.feed = null;
        this.trackingID = null;
        this.tracking = null;
    }

    /**
     * Creates a ResourceResponse holding the contents of a feed element
     *
     * @param feed The feed to be placed in the Response body.
     * @param responseCode The HTTP response code, usually 200 (OK)
     */
    public ResourceResponseImpl(SDataResponseFeed feed, int responseCode) {
        this.responseCode = responseCode;
        this.entry = null;
        this.feed = feed;

        this.trackingID = null;
        this.tracking = null;
    }

    /**
     * Creates a ResourceResponse that carries only a status code, with no
     * entry, feed or tracking payload.
     *
     * @param responseCode The HTTP response code.
     */
    public ResourceResponseImpl(int responseCode) {
        this.responseCode = responseCode;

        this.trackingID = null;
        this.entry = null;
        this.feed = null;
        this.tracking = null;
    }

    /**
     * Package-private so that only this package can build a tracking response. An empty trackingID
     * gives a Location header of fullURL on its own.
     */
    ResourceResponseImpl(TrackingPayload tracking, int responseCode, String trackingID) {
        this.responseCode = responseCode;

        this.trackingID = trackingID;
        this.entry = null;
        this.feed = null;
        this.tracking = tracking;
    }

    /**
     * Returns the HTTP status code
     *
     * @return the HTTP status code
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the HTTP status code
     *
     * @param responseCode - new status code
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Writes the contents of this response to the HttpServletResponse
     * parameter.
     *
     * @param response the response into which this object gets written.
     * @param resourcesURL base URL used when building entry or feed elements
     * @param fullURL URL used for the Location header of a tracking response
     */
    public void addToResponse(HttpServletResponse response, String resourcesURL, String fullURL, SDataDiagnoses sdataDiagnoses) {
        // The status is set before the body is written, because a servlet response cannot change
        // its status once the body is committed.
        response.setStatus(responseCode);

        // Only one body is written, taken in the order entry, feed, tracking, diagnoses. The
        // diagnoses are written on their own only when none of the others is present.
        if (entry != null) {
            // sdataDiagnoses is dereferenced here without a null check, so the entry and feed
            // branches need it to be non-null.
            XMLHelper.createEntryResponse(entry.createElement(resourcesURL, sdataDiagnoses.getErrors()), response);
        } else if (feed != null) {
            XMLHelper.createFeedResponse(feed.createElement(resourcesURL, sdataDiagnoses.getErrors()), response);
        } else if (null != tracking) {
            if (trackingID != null) {
                if (trackingID.isEmpty()) {
                    response.setHeader("Location", response.encodeURL(fullURL));
                } else {
                    // For example, fullURL "/x" with trackingID "42" gives the Location
                    // "/x('42')".
                    response.setHeader("Location", response.encodeURL(fullURL + "('" + trackingID + "')"));
                }
            }
            XMLHelper.createEntryResponse(tracking.createElement(), response);
        } else if (sdataDiagnoses != null) {
            sdataDiagnoses.addToResponse(response);
        }
    }

    public SDataResponseEntry getEntry() {
        return this.entry;
    }

    @Override
    public SDataResponseFeed getFeed() {
        return this.feed;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Only the status code is shown, not the body.
        return "Response <code>" + responseCode + "</code>";
    }

    /**
     * Gives the Cache-Control header value.
     */
    @Override
    public String getCacheControl() {
        return SDataConstants.DEFAULT_CACHE_CONTROL;
    }
}
