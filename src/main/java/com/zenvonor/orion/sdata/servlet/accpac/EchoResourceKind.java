/*
 * Resource kind that replays a fixed outcome. Every request gets the response given at
 * construction, or, if an exception was given, that exception is thrown instead. It reports a
 * fixed name and a null instance.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;

public class EchoResourceKind implements ResourceKind {

    static final String ECHO_RESPONSE_NAME = "asEchoResponse";
    private final ResourceResponse response;
    private final RuntimeException exception;

    EchoResourceKind(ResourceResponse response, RuntimeException exception) {
        this.exception = exception;
        this.response = response;
    }

    public String getInstance() {
        return null;
    }

    public String getName() {
        return ECHO_RESPONSE_NAME;
    }

    public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
        // The exception takes precedence, so when one is set the stored response is never
        // returned.
        if (exception == null) {
            return (response);
        } else {
            throw exception;
        }
    }

    public void shutdown() {
    }
}
