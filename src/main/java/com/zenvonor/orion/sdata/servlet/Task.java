package com.zenvonor.orion.sdata.servlet;

/**
 * An async task.
 *
 * A task is created for a given request, using a provided authentication token, and assigned an async request handler
 * to perform the asynchronous operation. This class also handles the progress state object.
 */
class Task implements TaskCallable, AsyncStatusListener {

    private final SDataRequest request;
    private final String authToken;
    private final AsyncRequestHandler asyncRequestHandler;
    private final TrackingPayload progress;
    private final long startTime;

    Task(SDataRequest request, String authToken, AsyncRequestHandler asyncRequestHandler) {
        this.request = request;
        this.authToken = authToken;
        this.asyncRequestHandler = asyncRequestHandler;
        // Progress is created before setProgress runs, because setProgress writes straight into
        // it.
        this.progress = new TrackingPayload();
        this.startTime = System.currentTimeMillis();

        // initialize the tracking payload
        setProgress("Initialization", "Creating the task", 0);
    }

    /**
     * Call the async request handler to fulfil the request.
     *
     * @return the response received from the async request handler
     * @throws Exception if the async request handler fails
     */
    @Override
    public ResourceResponse call() throws Exception {
        try {
            return asyncRequestHandler.handleAsyncRequest(request, authToken, this);
        } finally {
            // Runs even when the handler throws, so pollers always see 100% and "TaskIsDone" at
            // the end.
            setProgress("TaskIsDone", "Task is done", 100);
        }
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public SDataRequest getSDataRequest() {
        return request;
    }

    @Override
    public synchronized TrackingPayload getProgress() {
        // Returns the live object, not a copy, so readers can see fields change after the lock is
        // released.
        return progress;
    }

    @Override
    public synchronized void setProgress(String phase, String phaseDetail, double progressPct) {
        progress.setPhase(phase);
        progress.setPhaseDetail(phaseDetail);
        progress.setProgressPct(progressPct);
        progress.setElapsedSeconds(getElapsedSeconds());
    }

    private long getElapsedSeconds() {
        // Whole seconds, rounded down; for example 2500 ms gives 2.
        return (System.currentTimeMillis() - startTime) / 1000;
    }
}
