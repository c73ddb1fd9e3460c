/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A view operation that failed; the reason 1026 is a record conflict (duplicate key, or a
 * record changed since it was read).
 */
package com.zenvonor.accpac.sm;

public class ViewException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int reason;

    public ViewException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
