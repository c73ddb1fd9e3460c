package com.zenvonor.orion.sdata.servlet;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an SData asynchronous request manager.
 */
final class AsyncRequestManager {

	private static final Logger logger = LoggerFactory.getLogger(AsyncRequestManager.class);

	/**
	 * This is the default pool size, used when the init parameter is absent or is not an integer.
	 */
	private static final int NUM_THREADS = 100;

	@NonNull private final ExecutorService execService;

	private final ConcurrentHashMap<String, AsyncRequestManager.TaskInfo> trackingIDtoTaskInfoMap = new ConcurrentHashMap<String, AsyncRequestManager.TaskInfo>();

	private final AsyncRequestHandler asyncRequestHandler;

	/**
	 * Constructor. <p>
	 * 
	 * Returns a new SData asynchronous request manager.
	 */
	AsyncRequestManager(final AsyncRequestHandler asyncRequestHandler, final ServletConfig servletConfig) {

		this.asyncRequestHandler = asyncRequestHandler;

		int numThreads = NUM_THREADS;

		final String strNumThreads = servletConfig.getServletContext().getInitParameter("AsyncRequestManagerNumThreads");
		if (strNumThreads != null) {
			try {
				numThreads = Integer.parseInt(strNumThreads);
			}
			catch (final NumberFormatException e) {
				numThreads = NUM_THREADS;
			}
		}

		// A zero or negative parsed value makes newFixedThreadPool throw IllegalArgumentException.
		this.execService = Executors.newFixedThreadPool(numThreads);

		logger.trace("The SData Asynchronous Request manager has been set up with " + numThreads + " threads.");
	}

	/**
	 * Shuts down the SData asynchronous request manager.
	 */
	void shutdown() {

		logger.trace("The SData Asynchronous Request manager is being shut down.");

		// Running tasks are interrupted and queued ones are dropped. Clearing the map makes later
		// GET calls report not found and DELETE calls report gone.
		this.execService.shutdownNow();
		this.trackingIDtoTaskInfoMap.clear();

		logger.trace("The SData Asynchronous Request manager has been shut down.");
	}

	/**
	 * Returns a response for the specified SData request.
	 * 
	 * @param request SData request.
	 * @param authToken Security authentication token.
	 * @return The resource response.
	 */
	ResourceResponse handleRequest(final SDataRequest request, final String authToken) {

		if (!request.isAsyncRequest()) {
			throw new RuntimeException("Request handler for the request is incorrect");
		}

		// Only batch or service requests that are not special requests may run asynchronously.
		if (request.isSpecialRequest() || (!request.isBatchRequest() && !request.isServiceRequest())) {
			throw new MalformedURLException("The request should be executed synchronously");
		}

		switch (request.getMethod()) {
			case DELETE:
				return this.doDelete(request, authToken);
			case GET:
				return this.doGet(request, authToken);
			case POST:
				return this.doPost(request, authToken);
			default:
				throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
		}
	}

	/**
	 * Cancels a stored task and returns a response.
	 * 
	 * @param request SData request.
	 * @param authToken Security authentication token.
	 * @return The resource response.
	 */
	private ResourceResponse doDelete(final SDataRequest request, final String authToken) {

		final String trackingID = request.getTrackingIDInfoRequest().getTrackingID();

		final AsyncRequestManager.TaskInfo taskInfo = this.trackingIDtoTaskInfoMap.get(trackingID);

		// An unknown or already removed tracking ID gives 410 rather than 404.
		if (taskInfo == null) {
			return new ResourceResponseImpl(HttpServletResponse.SC_GONE);
		}

		final Task task = taskInfo.getTask();

		if (!requestMatchesExistingTask(request, authToken, task)) {
			throw new MalformedURLException("The tracking ID has already been used for other requests");
		}

		final Future<ResourceResponse> futureTask = taskInfo.getFutureTask();
		if (!futureTask.isDone()) {
			// The task is still running, so cancel it.
			futureTask.cancel(true);
		}

		// The two-argument remove deletes the entry only if it still maps to this task, so it
		// leaves alone an entry that a concurrent POST has replaced.
		this.trackingIDtoTaskInfoMap.remove(trackingID, taskInfo);

		return new ResourceResponseImpl(HttpServletResponse.SC_OK);
	}

	/**
	 * Returns a response for the specified SData request.
	 * 
	 * @param request SData request.
	 * @param authToken Security authentication token.
	 * @return The resource response.
	 */
	private ResourceResponse doGet(final SDataRequest request, final String authToken) {

		final String trackingID = request.getTrackingIDInfoRequest().getTrackingID();

		final AsyncRequestManager.TaskInfo taskInfo = this.trackingIDtoTaskInfoMap.get(trackingID);

		if (taskInfo == null) {
			throw new NotFoundException("The requested resource or property is not found");
		}

		final Task task = taskInfo.getTask();

		if (!requestMatchesExistingTask(request, authToken, task)) {
			throw new MalformedURLException("The tracking ID has already been used for other requests");
		}

		final Future<ResourceResponse> futureTask = taskInfo.getFutureTask();

		// While the task is still running, the reply is 202 with the current progress and an empty
		// tracking ID.
		if (!futureTask.isDone()) {
			return new ResourceResponseImpl(task.getProgress(), HttpServletResponse.SC_ACCEPTED, "");
		}

		try {
			return futureTask.get();
		}
		catch (final InterruptedException exc) {
			throw new RuntimeException(exc);
		}
		catch (final ExecutionException exc) {
			throw new RuntimeException(exc);
		}
		finally {
			// The task's diagnostics are copied to this request whether the task succeeded or
			// failed. The entry stays in the map after completion, so repeated GET calls return
			// the same result.
			request.getSDataDiagnoses().addAll(task.getSDataRequest().getSDataDiagnoses().getErrors());
		}
	}

	/**
	 * Returns a response for the specified SData request.
	 * 
	 * @param request SData request.
	 * @param authToken Security authentication token.
	 * @return The resource response.
	 */
	private ResourceResponse doPost(final SDataRequest request, final String authToken) {

		final String trackingID = request.getTrackingIDInfoRequest().getTrackingID();

		// A repeated POST with the same tracking ID and a matching request returns the existing
		// task's progress instead of starting a new task.
		AsyncRequestManager.TaskInfo taskInfo = this.trackingIDtoTaskInfoMap.get(trackingID);
		Task task;

		if (taskInfo != null) {
			task = taskInfo.getTask();
			if (!requestMatchesExistingTask(request, authToken, task)) {
				throw new MalformedURLException("The tracking ID has already been used for other requests");
			}
		}
		else {
			task = new Task(request, authToken, this.asyncRequestHandler);

			final Future<ResourceResponse> futureTask = this.execService.submit(task);
			taskInfo = new AsyncRequestManager.TaskInfo(task, futureTask);

			// putIfAbsent settles a race between concurrent POSTs that use the same new tracking
			// ID: the first one stored wins.
			final AsyncRequestManager.TaskInfo old = this.trackingIDtoTaskInfoMap.putIfAbsent(trackingID, taskInfo);

			if (old != null) {
				// There are a couple of things that we could do, probably the
				// best is to pick up the old one and use it, and cancel the new task
				futureTask.cancel(true);
				taskInfo = old;
				task = taskInfo.getTask();
				if (!requestMatchesExistingTask(request, authToken, task)) {
					throw new MalformedURLException("The tracking ID has already been used for other requests");
				}
			}
		}

		return new ResourceResponseImpl(task.getProgress(), HttpServletResponse.SC_ACCEPTED, trackingID);
	}

	/**
	 * The auth token must match exactly, with both null counting as equal. A POST must repeat the
	 * original request exactly. GET and DELETE only need the same resource kind and operation
	 * name.
	 */
	private static boolean requestMatchesExistingTask(final SDataRequest request, final String authToken,
			final TaskCallable task) {

		// Validate authToken
		if (!SDataHelper.bothNullOrEqual(authToken, task.getAuthToken())) {
			logger.debug("Current authToken does not match the stored one for request " + request.getFullURL());
			return false;
		}

		if (request.getMethod() == SDataRequest.SDataMethod.POST) {
			// The original and the new request must be exactly the same
			// Otherwise, the request is invalid.
			return request.isSameRequest(task.getSDataRequest());
		}

		// Validate resource kind name. That is, the original and the new
		// request must have the same resource kind name.
		// Otherwise, the request is invalid.
		if (!SDataHelper.bothNullOrEqual(request.getResourceKindName(), task.getSDataRequest().getResourceKindName())) {
			logger.debug("Current ResourceKindName does not match the stored one for request " + request.getFullURL());
			logger.debug("     Current ResourceKindName: " + request.getResourceKindName());
			logger.debug("     Stored  ResourceKindName: " + task.getSDataRequest().getResourceKindName());
			return false;
		}

		// Validate operation name. That is, if the original and the new
		// request have service operation name, the original and the new
		// request must have the same service operation name.
		// Otherwise, the request is invalid.
		if (!SDataHelper.bothNullOrEqual(request.getTrackingIDInfoRequest().getOperationName(),
				task.getSDataRequest().getTrackingIDInfoRequest().getOperationName())) {
			logger.debug("Current OperationName does not match the stored one for request " + request.getFullURL());
			logger.debug("     Current OperationName: " + request.getTrackingIDInfoRequest().getOperationName());
			logger.debug("     Stored  OperationName: " + task.getSDataRequest().getTrackingIDInfoRequest().getOperationName());
			return false;
		}

		return true;
	}

	private static class TaskInfo {

		private final Task task;
		private final Future<ResourceResponse> futureTask;

		TaskInfo(final Task task, final Future<ResourceResponse> futureTask) {
			this.task = task;
			this.futureTask = futureTask;
		}

		Task getTask() {
			return this.task;
		}

		Future<ResourceResponse> getFutureTask() {
			return this.futureTask;
		}
	}
}
