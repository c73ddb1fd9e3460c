/*
 * Keeps a registry of tracking IDs, some paired with a resource object and some set to expire. The
 * IDs live in a list, which answers exists and size. add(id) also queues a timed entry, so a later
 * cleanup call drops the ID once its time has passed. add(id, object) stores the object in a map
 * instead, and that ID stays until remove or clear. Nothing here runs cleanup on its own, so
 * callers must invoke it.
 */
package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class TrackingIDMapImpl implements TrackingIDMap {
	
	/**
	 * MAX_MAP_SIZE only sets the initial capacity: the list grows past 100 and can hold the same
	 * ID more than once, and each removal drops one occurrence.
	 */
	private List<String> trackingIDList =new ArrayList<String>(MAX_MAP_SIZE);
	private Map<String, Object> trackingResourceMap;
	private DelayQueue<DelayedImpl> cleanupQueue = new DelayQueue<DelayedImpl>();
	
	private static final int MAX_MAP_SIZE = 100;
	/**
	 * This value is added directly to System.currentTimeMillis(), so it counts milliseconds; with
	 * the default of 60, an ID added at time T expires at T+60 ms.
	 */
	private long delayAmount;
	private static final long DEFAULT_DELAY_AMOUNT = 60;
	
	public TrackingIDMapImpl() {
		this(DEFAULT_DELAY_AMOUNT);
	}
	
	public TrackingIDMapImpl(long delayAmount) {
		trackingResourceMap = new HashMap<String, Object>();
		this.delayAmount = delayAmount;
	}

	/**
	 * Registers a tracking ID without a resource; it is dropped by cleanup()
	 * once its delay has expired.
	 */
	@Override
	public void add(String trackingID) {
		//TODO: synchronize trackingIDList
		trackingIDList.add(trackingID);
		// Only IDs added without a resource get a queue entry, so only these are ever removed by
		// cleanup.
		cleanupQueue.add(new DelayedImpl(trackingID,delayAmount));
	}

	@Override
	public void add(String trackingID, Object o) {
		//TODO: synchronize trackingIDList
		trackingIDList.add(trackingID);
		trackingResourceMap.put(trackingID, o);
	}
	
	@Override
	public void cleanup() {
		// DelayQueue.poll returns an entry only if its delay has run out and null otherwise, so
		// the loop stops at the first unexpired entry and younger IDs remain.
		for(
			DelayedImpl d = cleanupQueue.poll();
		    d != null;
		    d = cleanupQueue.poll()) {
			String trackingID = d.getTrackingID();
			//TODO: synchronize trackingIDList
			trackingIDList.remove(trackingID);
		}
	}

	
	@Override
	public boolean exists(String trackingID) {
		return trackingIDList.contains(trackingID);
	}
	
	/**
	 * Remove object which key equals trackingID
	 * @param trackingID
	 */
	@Override
	public void remove(String trackingID) {
		//TODO: synchronize trackingIDList
		trackingIDList.remove(trackingID);
		trackingResourceMap.remove(trackingID);
		// A fresh entry works as the search key because equality ignores the end time and compares
		// only the owning map and the ID.
		cleanupQueue.remove(new DelayedImpl(trackingID,delayAmount));		
	}
	
	
	@Override
	public int size() {
		// This is checked only when assertions are enabled: each listed ID should be backed by
		// either a queue entry or a map entry.
		assert(trackingIDList.size()==cleanupQueue.size()+trackingResourceMap.size());
		return trackingIDList.size();
	}

	private class DelayedImpl implements Delayed{

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Including the enclosing map keeps entries from different maps from ever comparing
			// equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((trackingID == null) ? 0 : trackingID.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DelayedImpl other = (DelayedImpl) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (trackingID == null) {
				if (other.trackingID != null)
					return false;
			} else if (!trackingID.equals(other.trackingID))
				return false;
			return true;
		}

		private long endofDelay;
		private final String trackingID;
		
		public DelayedImpl(String trackingID, long delayAmount) {
			this.endofDelay = System.currentTimeMillis()+delayAmount;
			this.trackingID = trackingID;
			
		}

		@Override
		public long getDelay(TimeUnit timeUnit) {
			// The delay reaches zero or below once the end time passes, and that is when the queue
			// releases the entry to poll.
			return timeUnit.convert(
					endofDelay - System.currentTimeMillis(),
					TimeUnit.MILLISECONDS);
		}

		@Override
		public int compareTo(Delayed o) {
			// Assumes the queue holds only DelayedImpl entries; any other Delayed would fail the
			// cast.
			DelayedImpl request = (DelayedImpl) o;
			// Earlier end times sort first, so the head of the queue is always the next ID to
			// expire.
			if (this.endofDelay < request.endofDelay) {
				return -1;
			}
			if (this.endofDelay > request.endofDelay) {
				return 1;
			}
			return 0;
		}

		public String getTrackingID() {
			return trackingID;
		}

		private TrackingIDMapImpl getOuterType() {
			return TrackingIDMapImpl.this;
		}
		
	}

	@Override
	public Object get(String trackingID) {
		return trackingResourceMap.get(trackingID);
	}

	@Override
	public void clear() {
		trackingIDList.clear();
		trackingResourceMap.clear();
		cleanupQueue.clear();
	}
}
