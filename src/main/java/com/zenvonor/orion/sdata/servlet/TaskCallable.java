/*
 * A Callable yielding a ResourceResponse that also exposes its token, request and progress.
 */
package com.zenvonor.orion.sdata.servlet;

import java.util.concurrent.Callable;

public interface TaskCallable extends Callable<ResourceResponse> {
    String getAuthToken();
    TrackingPayload getProgress();
    SDataRequest getSDataRequest();
}
