package com.zenvonor.orion.sdata.servlet;

/**
 * Defines the progress status notifiable listener.
 */
public interface AsyncStatusListener {

  /**
   * Returns tracking payload that describes the current
   * processing progress.
   * 
   * @return Tracking payload.
   */
  TrackingPayload getProgress();

  /**
   * Sets info on the current execution step.
   * 
   * @param stepId Step identifier.
   * @param stepDescription Step description.
   * @param progress Progress from execution start percentage (from <code>0</code> to
   *        <code>100</code> where <code>100</code> means completed).
   */
  void setProgress(final String stepId, final String stepDescription, final double progress);
}
