/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * One message of a program's error stack.
 */
package com.zenvonor.accpac.sm;

public class Error {
    public enum ErrorPriority {
        Message, Warning, Error, SevereError
    }

    private final ErrorPriority priority;
    private final String code;
    private final String message;

    Error(ErrorPriority priority, String code, String message) {
        this.priority = priority;
        this.code = code;
        this.message = message;
    }

    public ErrorPriority getPriority() {
        return priority;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
