/*
 * Holds four fixed messages, each built once at class load from one template by putting the HTTP
 * method name in place of its placeholder; the private constructor stops instantiation.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

/**
 * This class contains the messages used in UnsupportedMethodExceptions.
 */
@SuppressWarnings("PMD.FieldNamingConventions")
public final class UnsupportedMethodMessages {

    public static final String GET_NOT_SUPPORTED;
    public static final String POST_NOT_SUPPORTED;
    public static final String PUT_NOT_SUPPORTED;
    public static final String DELETE_NOT_SUPPORTED;

    static {
        // %1 is replaced literally with String.replace, not through a format call.
        String messageBase = "This resource does not support the %1 method.";

        GET_NOT_SUPPORTED = messageBase.replace("%1", "GET");
        POST_NOT_SUPPORTED = messageBase.replace("%1", "POST");
        PUT_NOT_SUPPORTED = messageBase.replace("%1", "PUT");
        DELETE_NOT_SUPPORTED = messageBase.replace("%1", "DELETE");
    }

    private UnsupportedMethodMessages() {
    }
}
