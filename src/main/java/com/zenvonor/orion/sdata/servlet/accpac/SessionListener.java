/*
 * Releases per-session resources when the servlet container destroys an HTTP session, and shuts
 * down programs looked up by GUID. On destroy, the session is handed first to HttpSessionMap and
 * then to AuthenticatorImpl for shutdown, and a garbage collection is then requested. The
 * package-level shutdownProgram finds a GUID in the GUIDMap singleton and, if it maps to a
 * Program, removes the entry. It then shuts the program down through the pool in its
 * SDataProgramState or, when there is no pool, by disposing the program and its session directly.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;

import edu.umd.cs.findbugs.annotations.NonNull;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SessionListener implements HttpSessionListener
{
    @NonNull
    private static final Logger logger = LoggerFactory.getLogger( SessionListener.class );


    /**
     * Creates an instance of the listener.
     */
    public SessionListener()
    {
        logger.trace( "Created an instance of the Sage Accpac SData Session Listener" );
    }


    /**
     * Does nothing.
     */
    @Override
    public void sessionCreated( HttpSessionEvent event )
    {
    }


    /* (non-Javadoc)
     * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings( value = "DM_GC", justification = "try to release view related memories" )
    @Override
    public void sessionDestroyed( HttpSessionEvent event )
    {
        HttpSession    session = event.getSession();

        logger.trace( "Session " + session.getId() + " is being destroyed." );
        // Both shutdowns receive the same session object, and the gc request comes after them so
        // that whatever they release can be collected.
        HttpSessionMap.shutdown( session );
        AuthenticatorImpl.shutdown( session );
        // System.gc only asks the JVM to collect; the suppression annotation records the call as
        // meant to free view-related memory.
        System.gc();
    }


    /**
     * Entry point by GUID; an unknown GUID, or one mapped to an object that is not a Program, is
     * only logged at trace level and nothing is shut down.
     */
    static void shutdownProgram( String accpacGUID )
    {
        GUIDMap     guidmap = GUIDMap.getInstance();
        Object      guidmapObject;

        guidmapObject = guidmap.getOfGUID( accpacGUID );
        if ( guidmapObject != null && guidmapObject instanceof Program ) {
            // The entry is removed before shutdown starts, so the program is already out of the
            // map while it is being disposed.
            guidmap.removeGUID( accpacGUID );
            shutdownProgram( ( Program ) guidmapObject );
        }
        else {
            logger.trace( "GUID " + accpacGUID + " was either already gone or was not a program" );
        }
    }


    private static void shutdownProgram( Program program )
    {
        SDataProgramState       state = new SDataProgramState( program );
        ResourceKindPool        pool = state.getResourceKindPool();

        // With a pool, shutting the pool down is left to release the program; without one, the
        // session is fetched before the program is disposed so it can still be disposed
        // afterwards.
        if ( pool != null ) {
            pool.shutdown();
        }
        else {
            Session     session;

            logger.trace( "Shutting down a program that did not have a pool." );
            session = program.getSession();
            program.dispose();
            session.dispose();
        }
    }
}
