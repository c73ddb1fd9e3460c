/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Progress of a running View.process: caption, label and a gauge level between a minimum and a
 * maximum; a cancel request stops the process at its next record.
 */
package com.zenvonor.accpac.sm;

public class Meter {
    private final String caption;
    private final double minimum, maximum;
    private volatile String label = "";
    private volatile double level;
    private volatile boolean cancelled;

    Meter(String caption, double minimum, double maximum) {
        this.caption = caption;
        this.minimum = minimum;
        this.maximum = maximum;
        this.level = minimum;
    }

    public String getCaption() {
        return caption;
    }

    public String getLabel() {
        return label;
    }

    public boolean getHasGauge() {
        return maximum > minimum;
    }

    public boolean getHasLabel() {
        return true;
    }

    public boolean isCancelable() {
        return true;
    }

    public double getLevel() {
        return level;
    }

    public double getMinimumLevel() {
        return minimum;
    }

    public double getMaximumLevel() {
        return maximum;
    }

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setLevel(double level) {
        this.level = level;
    }
}
