/*
 * Tracks the request sequence of one stateful connection, so a client can either advance the
 * sequence or resend its last request. The expected order is acceptRequest for a request numbered
 * one past the last, then setLastResponse with its outcome. A repeated request, with the same
 * number and the same content, can then be served by createEchoKind, which replays the stored
 * response or exception instead of executing again. The state is per instance and its methods are
 * not synchronized.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceKindInfo;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.swt.common.accpac.SDataDiagnosisApplicationCode;

final class StatefulResourceKindInfo extends ResourceKindInfo
{
    private RuntimeException exception;
    private SDataRequest lastRequest;
    /**
     * Starts at 1, so before any request isSameSequenceNumber(1) is true and the first request
     * accepted must carry 2.
     */
    private int lastSequenceNumber = 1;
    private ResourceResponse response;


    /**
     * @param userID
     * @param userInstance
     * @param resourceKind
     */
    public StatefulResourceKindInfo( String userID, String userInstance, ResourceKind resourceKind )
    {
        super( userID, userInstance, resourceKind );
    }


    public final boolean isNextSequenceNumber( int number )
    {
        return ( number == lastSequenceNumber + 1 );
    }


    public final boolean isSameSequenceNumber( int number )
    {
        return ( number == lastSequenceNumber );
    }


    /**
     * True only when the number equals the last accepted one and isSameRequest matches the stored
     * lastRequest.
     */
    public final boolean isRepeatedRequest( SDataRequest request )
    {
        return ( isSameSequenceNumber( request.getSequenceNumber() )
            && request.isSameRequest( lastRequest ) );
    }


    /**
     * The sequence is checked only by assert, so with assertions off any number is accepted and
     * the counter still rises by one. Clearing response and exception lets setLastResponse record
     * the new outcome, and an INFO diagnosis carrying the new number is added to the request.
     */
    final void acceptRequest( SDataRequest request )
    {
        assert isNextSequenceNumber( request.getSequenceNumber() );
        ++lastSequenceNumber;
        lastRequest = request;
        exception = null;
        response = null;
        request.getSDataDiagnoses().add( new SDataDiagnosis( SDataDiagnosis.Severity.INFO,
                                                    SDataDiagnosisApplicationCode.SDataStatefulConnectionSequenceNumberIncremented.name(),
                                                    String.valueOf( lastSequenceNumber )
                                                           )
                                       );
    }


    /**
     * The first write wins: once a response or exception is stored, later calls are ignored until
     * the next acceptRequest clears both.
     */
    final void setLastResponse( ResourceResponse response, RuntimeException exception )
    {
        if ( this.response == null && this.exception == null ) {
            this.response = response;
            this.exception = exception;
        }
    }


    /**
     * Throws when nothing was recorded for the last accepted request, since there is then no
     * outcome to echo.
     */
    final ResourceKind createEchoKind()
    {
        if ( response == null && exception == null ) {
            throw new RuntimeException( "The previous execution of this request failed" );
        }
        return new EchoResourceKind( response, exception );
    }
}
