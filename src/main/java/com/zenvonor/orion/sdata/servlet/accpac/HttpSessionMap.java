package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one map per HTTP session, kept as a session attribute, from client session GUIDs to Accpac
 * program GUIDs.
 */
final class HttpSessionMap {

	private static final Logger LOGGER = LoggerFactory.getLogger( HttpSessionMap.class );

	/** Name of the attribute in the session that is storing an instance of this class for a session. */
	private static final String SESSION_MAP_ATTRIBUTE = "ACCPAC_SESSION_MAP";

	/** The map of client session ids to Accpac session ids for an HTTP server session. */
	private final ConcurrentMap<String, String> map = new ConcurrentHashMap<String, String>();

	//
	// static methods
	//

	/**
	 * Gets (and if necessary creates) the instance of this class for the given http session.
	 * 
	 * @param httpSession
	 *            the session to store or retrieve this instance.
	 * @return the instance of this class for the given http session.
	 */
	@NonNull
	static HttpSessionMap getInst( HttpSession httpSession ) {
		// Reading and then setting the attribute is not atomic, so two concurrent requests on a
		// new session could each create a map, and the later one replaces the earlier.
		HttpSessionMap map = (HttpSessionMap) httpSession.getAttribute( SESSION_MAP_ATTRIBUTE );
		if (map == null) {
			map = new HttpSessionMap();
			httpSession.setAttribute( SESSION_MAP_ATTRIBUTE, map );
		}
		return map;
	}

	//
	// methods
	//

	/**
	 * Sets the id of the Accpac session for the given client's session id.
	 * 
	 * @param sessionGUID
	 *            the client session GUID.
	 * @param programGUID
	 *            the Accpac program GUID for this client session GUID.
	 * @return true if there was no previous program GUID for the given client session GUID.
	 */
	boolean setProgramGUID( String sessionGUID, String programGUID ) {
		// The program is looked up before the put so that its session can be compared when the
		// client GUID is already registered.
		Program program = (Program) GUIDMap.getInstance().getOfGUID( programGUID );
		// putIfAbsent keeps the first program GUID, and a later call never replaces it.
		String existingGuid = map.putIfAbsent( sessionGUID, programGUID );
		if (existingGuid != null) {
			Session existingSession = ( (Program) GUIDMap.getInstance().getOfGUID( existingGuid ) ).getSession();
			Session thisSession = program.getSession();
			// A second registration is accepted only when user, session date and company all match
			// the existing one, and any difference throws.
			if (!existingSession.getUserID().equals( thisSession.getUserID() )
			        || !existingSession.getSessionDate().equals( thisSession.getSessionDate() )
			        || !existingSession.getCompanyID().equals( thisSession.getCompanyID() )) {
				throw new IllegalStateException(
				        "There was an attempt to register two different sessions for session id " + sessionGUID );
			}
		}
		// True only when this call added the entry.
		return existingGuid == null;
	}

	/**
	 * Gets the program GUID for the given client session GUID.
	 * 
	 * @param guid
	 *            the client session GUID.
	 * @return the program GUID for the given client session GUID.
	 */
	String get( String guid ) {
		return map.get( guid );
	}

	/**
	 * Removes session with the given GUID, shutting down the associated Accpac program if it exists.
	 * 
	 * @param sessionGUID
	 *            the client session GUID.
	 */
	void remove( String sessionGUID ) {
		// Get the accpac session with this value
		String programGuid = get( sessionGUID );
		if (programGuid != null) {
			// The program is shut down before its entry is removed, and a GUID that is not in the
			// map does nothing.
			SessionListener.shutdownProgram( programGuid );
			map.remove( sessionGUID );
			LOGGER.debug( "The Accpac session " + sessionGUID + " was removed from the session map " + this );
		}
	}

	/**
	 * Transfers ownership of the session with the given client GUID to the given http session.
	 * 
	 * @param clientSessionGUID
	 *            the guid of the client session.
	 * @param httpSession
	 *            the http session to transfer ownership to.
	 * @return the accpac session GUID added to the given http session.
	 */
	String getAndTransfer( String clientSessionGUID, HttpSession httpSession ) {
		String accpacGUID = map.get( clientSessionGUID );
		if (accpacGUID != null) {
			LOGGER.debug( "Transferring session " + clientSessionGUID + " to its new HTTP session" );
			HttpSessionMap newMap = HttpSessionMap.getInst( httpSession );
			// The entry is added to the new map before it is removed from this one, so a lookup in
			// between can find it in both maps.
			newMap.setProgramGUID( clientSessionGUID, accpacGUID );
			map.remove( clientSessionGUID );
		}
		return accpacGUID;
	}

	/**
	 * Shuts down all the Accpac programs associated with a client session.
	 */
	void shutdown() {
		// Every program is shut down first, and the map is cleared only afterwards.
		Iterator<String> ids = map.values().iterator();
		while (ids.hasNext()) {
			String accpacGUID = ids.next();
			SessionListener.shutdownProgram( accpacGUID );
		}
		// The trace message is logged only when there were programs to shut down.
		if (!map.isEmpty()) {
			LOGGER.trace( "Cleaned up programs from a session being destroyed" );
		}
		map.clear();
	}

	/**
	 * Gets the instance of this class off the given http session, shutting down all Accpac programs associated with this http session.
	 * 
	 * @param httpSession
	 *            the http session to cleanup.
	 */
	static void shutdown( HttpSession httpSession ) {
		HttpSessionMap map = (HttpSessionMap) httpSession.getAttribute( SESSION_MAP_ATTRIBUTE );
		if (map != null) {
			// The attribute is removed before the shutdown, so a later getInst call on this
			// session makes a new, empty map.
			httpSession.removeAttribute( SESSION_MAP_ATTRIBUTE );
			map.shutdown();
		}
	}

}
