package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Meter;
import com.zenvonor.accpac.sm.MeterEvent;
import com.zenvonor.accpac.sm.MeterEventListener;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;

/**
 * Custom implementation of <b>MeterEventListener</b> that updates the status/progress of an <b>AsyncStatusListener</b>
 * when the <b>Meter</b> label or level changes
 */
public class MeterListener implements MeterEventListener {
    private final AsyncStatusListener listener;
    private final double startingProgressPct;
    private final double endingProgressPct;

    private static final double PROGRESSPCT_INCREMENT = 1.0;

    /**
     * @param listener the AsyncStatusListener updated by this listener
     * @param startingProgressPct the starting progress percentage for this meter, kept between 2 and 98
     * @param endingProgressPct the ending progress percentage for this meter, kept between 2 and 98
     */
    public MeterListener(final AsyncStatusListener listener, final double startingProgressPct, final double endingProgressPct){
        if(listener == null){
            throw new NullPointerException();
        }
        this.listener = listener;

        // Both bounds are clamped to [2, 98]; the listener is not checked to have start no greater
        // than end.
        if(Double.compare(startingProgressPct, 2.0) < 0){
            this.startingProgressPct = 2.0;
        }else if(Double.compare(startingProgressPct, 98.0) > 0){
            this.startingProgressPct = 98.0;
        } else{
            this.startingProgressPct = startingProgressPct;
        }

        if(Double.compare(endingProgressPct, 2.0) < 0){
            this.endingProgressPct = 2.0;
        }else if(Double.compare(endingProgressPct, 98.0) > 0){
            this.endingProgressPct = 98.0;
        } else{
            this.endingProgressPct = endingProgressPct;
        }

    }

    @Override
    public void stateChanged(final MeterEvent e) {
        // state changes do not update the progress
    }

    @Override
    public void labelChanged(final MeterEvent e) {
        final Meter m = e.getMeter();
        if (m != null) {
            final double oldProgressPct = listener.getProgress().getProgressPct();
            double newProgressPct = oldProgressPct;
            if (m.getHasGauge()) {
                newProgressPct = updateProgressPct(m, oldProgressPct);
            } else if(oldProgressPct < endingProgressPct) {
                // Without a gauge, each label change adds one percent until the ending bound is
                // reached; the last step can overshoot it by under one percent, e.g. 97.5 becomes
                // 98.5.
                newProgressPct = oldProgressPct + PROGRESSPCT_INCREMENT;
            }
            listener.setProgress(m.getCaption(), m.getLabel(), newProgressPct);
            cancelMeterIfThreadInterrupted(m);
        }
    }

    @Override
    public void levelChanged(final MeterEvent e) {
        final Meter m = e.getMeter();
        if (m != null) {
            String phaseDetail = null;
            if (m.getHasLabel()) {
                phaseDetail = m.getLabel();
            }
            // Progress never moves backwards, because updateProgressPct keeps at least the old
            // value.
            listener.setProgress(m.getCaption(), phaseDetail, updateProgressPct(m, listener.getProgress().getProgressPct()));
            cancelMeterIfThreadInterrupted(m);
        }
    }

    /**
     * Checks if current thread has been interrupted. If it has, the meter gets cancelled (if the meter supports it) and the
     * interrupted flag gets set again.
     * @param m the meter for which to check threads interruption
     */
    private static void cancelMeterIfThreadInterrupted(final Meter m) {
        // Thread.interrupted clears the flag, so it is set again below to keep the interruption
        // visible to callers.
        if (Thread.interrupted()) {
            if (m.isCancelable()) {
                m.cancel();
            }
            //maintain the current interruption status upon exiting this method
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Updates the progress percentage for this Meter, mapping the meter level onto the range between
     * startingProgressPct and endingProgressPct; the value returned is never below oldProgressPct nor above
     * endingProgressPct
     * @param m the meter for which we want to update the progress percentage
     * @param oldProgressPct the last allocated AsyncStatus progress percentage
     * @return the updated progress percentage for the current Meter
     */
    private double updateProgressPct(final Meter m, final double oldProgressPct){
        // Linear mapping of level onto the range; for example level 50 in 0..100 with range 10..30
        // gives 20. Equal minimum and maximum levels divide by zero, giving NaN or infinity.
        double newProgressPct = startingProgressPct + (m.getLevel() - m.getMinimumLevel()) / (m.getMaximumLevel() - m.getMinimumLevel()) * (endingProgressPct - startingProgressPct);
        // Double.compare ranks NaN above every value, so a NaN result is capped to
        // endingProgressPct.
        if(Double.compare(newProgressPct, oldProgressPct) < 0) {
            newProgressPct = oldProgressPct;
        } else if(Double.compare(newProgressPct, endingProgressPct) > 0){
            newProgressPct = endingProgressPct;
        }
        return newProgressPct;
    }
}
