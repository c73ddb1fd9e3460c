package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances of this class are used to "transfer" session GUIDs from the default "no session" HttpSession to any other HttpSession, and store the association in that new HttpSession. This allows a CRM client to
 * capture the session GUID using one HttpSession and then create another HttpSession that transparently gets the previous captured Accpac session.
 *
 */
final class CRMSessionMap {

	/**
	 * Created lazily by getInstance under the class lock. getExistingInstance never creates one,
	 * so it returns null before the first getInstance and after shutdown.
	 */
	private static CRMSessionMap instance = null;
	private final HttpSessionMap httpSessionMap = new HttpSessionMap();
    private final ConcurrentHashMap<String, HttpSession> transferredSessions = new ConcurrentHashMap<String, HttpSession>();
	private static final Logger LOGGER = LoggerFactory.getLogger(CRMSessionMap.class);

	private CRMSessionMap() {
	}

	synchronized static CRMSessionMap getInstance() {
		if(null == instance)
			instance = new CRMSessionMap();
		return instance;
	}

	static CRMSessionMap getExistingInstance(){
			return instance;
	}

	/**
	 * Associates the Accpac GUID with the client session GUID.
	 */
	synchronized boolean setProgramGUID(final String clientSessionGUID, final String accpacGUID) {
		return httpSessionMap.setProgramGUID(clientSessionGUID, accpacGUID);
	}

	/**
	 * Get the Accpac GUID associated with the client session GUID and transfer it to the supplied HttpSession, remembering the transfer. If no GUID is returned, NULL is returned and nothing is remembered.
	 */
	synchronized String getAndTransfer(final String clientSessionGUID, final HttpSession httpSession) {
        final String accpacGUID = httpSessionMap.getAndTransfer(clientSessionGUID, httpSession);
        if(accpacGUID != null){
            // Only successful transfers are remembered, so remove can find the HttpSession that
            // now holds the GUID.
            transferredSessions.put(clientSessionGUID, httpSession);
        }
		return accpacGUID;
	}

	synchronized void remove(final String sessionGUID) {
        // A transferred GUID is removed from the receiving HttpSession's map; an untransferred one
        // is removed from the internal map.
        final HttpSession httpSession = transferredSessions.remove(sessionGUID);
        if(httpSession == null){
            httpSessionMap.remove(sessionGUID);
        } else {
            HttpSessionMap.getInst(httpSession).remove(sessionGUID);
        }
	}


	static void shutdown() {
		final CRMSessionMap existing;
		// Same lock as the static synchronized getInstance. The old map is shut down outside the
		// lock, and a later getInstance builds a fresh one.
		synchronized (CRMSessionMap.class) {
			existing = instance;
			instance = null;
		}
		if(existing != null){
			LOGGER.trace("Shutting down the CRM Session Map");
			existing.httpSessionMap.shutdown();
            existing.transferredSessions.clear();
		}
	}


}
