/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A change of a Meter.
 */
package com.zenvonor.accpac.sm;

import java.util.EventObject;

public class MeterEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    MeterEvent(Meter meter) {
        super(meter);
    }

    public Meter getMeter() {
        return (Meter) getSource();
    }
}
