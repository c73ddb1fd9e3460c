/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Receives the progress of View.process through its Meter.
 */
package com.zenvonor.accpac.sm;

public interface MeterEventListener {
    void stateChanged(MeterEvent e);

    void labelChanged(MeterEvent e);

    void levelChanged(MeterEvent e);
}
