package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.ProgramSet;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.accpac.sm.SharedDataSet;
import com.zenvonor.orion.sdata.servlet.Authenticator;
import com.zenvonor.orion.sdata.servlet.Base64;
import com.zenvonor.orion.sdata.servlet.UnauthorizedException;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticate Accpac Users
 * 
 */
public final class AuthenticatorImpl implements Authenticator {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticatorImpl.class);
	private final HttpSession session;
	private final String company;
	private String userID = null;
	private String password = null;
	/**
	 * Explicit session id from the header or cookie; null means the per-company default session is
	 * used.
	 */
	private final String accpacSession;

	// prefix of the session attribute names which hold our Accpac tokens
	private static final String ACCPAC_SESSION_TOKEN_PREFIX_TAG = "ACCPAC_TOKEN_";

	/**
	 * Constructor
	 */
	public AuthenticatorImpl(HttpServletRequest request, String company, HttpServletResponse response) {
		// Trimmed and upper-cased so the session attribute key is the same however the client
		// spells the company: " abc " gives "ACCPAC_TOKEN_ABC".
		if (company != null) {
			this.company = ASCIIComparer.toUpperCase(company.trim());
		} else
			this.company = null;

		this.session = request.getSession();

		this.accpacSession = getAccpacSession(request);

		// Credentials are only read here; no login happens until a token is requested.
		checkStandardAuthentication(request);
	}

	/**
	 * Reads Basic credentials from the supplied request, if present.
	 */
	private void checkStandardAuthentication(final HttpServletRequest request) {
		final String authHeader = request.getHeader("Authorization");

		if (null != authHeader && authHeader.startsWith("Basic ")) {
			// have Basic auth credential
			String[] basicUserPassword = new String(Base64.decode(authHeader.substring(6)), Charset.forName("UTF-8")).split(":", 2);
			// A value without a colon leaves userID and password null, so any later login throws
			// UnauthorizedException.
			if (basicUserPassword.length == 2) {
				this.userID = basicUserPassword[0];
				this.password = basicUserPassword[1];
			}
		}
	}

	/**
	 * If no session is in play, the HTTP session attribute for the company
	 * tracks the connection so that later requests with the same company can
	 * keep using it. If there is no token yet, or its program is gone, log in
	 * again and store the new token.
	 * 
	 */
	private void ensureDefaultSessionIsLoggedIn() {
		String accpacToken = getAccpacSessionToken(this.company); // if there's
																	// no
																	// attribute,
																	// then
																	// there
																	// isn't
																	// one
		if (accpacToken == null) {
			// accpacLogin throws when credentials are missing, so a null here comes only from the
			// GUIDMap.
			accpacToken = accpacLogin(); // so authenticate
			if (accpacToken != null) // if null, then not authenticated
			{
				setAccpacSessionToken(this.company, accpacToken);
			}
		} else {
			// we did establish a connection last time, but maybe it has been
			// dropped.
			Program program = getProgramFromToken(accpacToken);
			// A token whose program is no longer in the GUIDMap is replaced by a fresh login under
			// the same company key.
			if (program == null) {
				accpacToken = accpacLogin();
				setAccpacSessionToken(this.company, accpacToken);
			}
		}
	}

	@Override
	public String getApplicationAuthenticationToken() {

		// normal per-request login
		if (this.accpacSession == null) {
			if (this.company != null)
				ensureDefaultSessionIsLoggedIn();

			return getAccpacSessionToken(this.company);
		}

		// An explicit session id is looked up first in this HTTP session's map and then in the CRM
		// map, which also moves it into this HTTP session. It never falls back to a login.
		String accpacToken = this.getTokenFromSessionMap();
		if (null == accpacToken) {
			LOGGER.debug("The Accpac session " + this.accpacSession + " was not found in the sessionMap.");
			accpacToken = this.getTokenFromCRMSessionMap();
			if (null == accpacToken) {
				LOGGER.debug("The Accpac session " + this.accpacSession + " was not found in the CRM sessionMap.");

				throw new UnauthorizedException("The session " + this.accpacSession + " is no longer valid.");
			}
		}

		return accpacToken;
	}

	private String getTokenFromSessionMap() {

		final HttpSessionMap sessionMap = HttpSessionMap.getInst(this.session);
		return sessionMap.get(this.accpacSession);
	}

	private String getTokenFromCRMSessionMap() {
		CRMSessionMap map = CRMSessionMap.getExistingInstance();
		if (map == null) {
			return null;
		}
		return map.getAndTransfer(this.accpacSession, this.session);
	}

	/**
	 * Returns a fixed system token for the Accpac SData application.
	 * 
	 */
	@Override
	public String getSystemAuthenticationToken() {

		return "FAKE_TOKEN";

	}

	/**
	 * Get the Accpac token stored in the HTTP session for the company.
	 * 
	 */
	private String getAccpacSessionToken(String company) {
		return (String) this.session.getAttribute(ACCPAC_SESSION_TOKEN_PREFIX_TAG + company);
	}

	/**
	 * Store the Accpac token in the HTTP session for the company.
	 * 
	 */
	private void setAccpacSessionToken(String company, String value) {
		this.session.setAttribute(ACCPAC_SESSION_TOKEN_PREFIX_TAG + company, value);
	}

	/**
	 * Creates an Accpac session and registers its program in the GUIDMap.
	 * 
	 */
	private String accpacLogin() {
		String guid;
		Program program;
		if (userID == null || password == null)
			throw new UnauthorizedException("No user name or password");

		final Session session;
		try {
			// A SecurityException from the Session constructor is reported as
			// UnauthorizedException with the same message.
			session = new Session(new ProgramSet(), new SharedDataSet(), userID, password, company, new Date());
		} catch (SecurityException e) {
			throw new UnauthorizedException(e.getMessage());
		}

		program = new Program(session, "XX", "XX1000", "56A");
		// The GUID issued for the program is the token handed to callers and later resolved by
		// getProgramFromToken.
		guid = GUIDMap.getInstance().getGUID(program);
		LOGGER.info("User " + userID + " logged in on program " + program.toString());

		return guid;
	}

	/**
	 * Locate the Program associated with the token in the GUIDMap.
	 */
	public static Program getProgramFromToken(String token) {
		return (Program) GUIDMap.getInstance().getOfGUID(token);
	}

	static void disconnectProgramFromToken(String token) {
		GUIDMap.getInstance().removeGUID(token);
	}

	/**
	 * Returns a new shared data set; the token is not used.
	 * 
	 */
	public static SharedDataSet getSharedDataSet(String singleSignonToken) {
		return new SharedDataSet();
	}

	/**
	 * Get the user ID for the token.
	 * 
	 */
	public static String getUserID(String token) {
		final Program p = getProgramFromToken(token);
		if (p == null)
			return null;
		else
			return p.getSession().getUserID();
	}

	/**
	 * Get the language for the token.
	 * 
	 */
	public static String getUserLanguage(String token) {
		final Program p = getProgramFromToken(token);
		if (p == null)
			return null;
		else
			return p.getSession().getUserLanguage();
	}

	/**
	 * Get an instance ID for the token, based on the program's hash code.
	 * 
	 */
	public static String getUserInstance(String token) {
		final Program p = getProgramFromToken(token);
		if (p == null)
			return null;
		else
			return Integer.valueOf(p.hashCode()).toString();
	}

	/**
	 * Shuts down the programs whose tokens are held in the session and
	 * removes all attributes from the HttpSession.
	 * 
	 */
	static void shutdown(final HttpSession httpSession) {
		String name; // a holder for the attribute's name
		Object sessionAttributeObject; // a holder for the program token
		Enumeration<String> names = httpSession.getAttributeNames(); // get the
																		// attribute
																		// names
																		// of
																		// the
																		// session
		while (names.hasMoreElements()) // loop through all the names in
										// session attributes
		{
			name = names.nextElement(); // get the name of the enumerated
										// attributes
			if (name.startsWith(ACCPAC_SESSION_TOKEN_PREFIX_TAG)) // if it is a
																	// program
																	// (token)
																	// name
			{
				// Only prefix-named attributes holding a String are shut down as programs.
				sessionAttributeObject = httpSession.getAttribute(name); // get
																			// the
																			// program
																			// token
				if (sessionAttributeObject != null && sessionAttributeObject instanceof String) // if
																									// it
																									// is
																									// a
																									// valid
																									// object,
																									// shut
																									// it
																									// down
				{
					LOGGER.trace("Shutting down the no-session program " + name);
					SessionListener.shutdownProgram((String) sessionAttributeObject);
				} else
					LOGGER.trace("Session attribute " + name + " was null or not a String");
			}
			// Every attribute is removed, including those that hold no token.
			httpSession.removeAttribute(name);
		}
	}

	private String getAccpacSession(HttpServletRequest request) {
		final String ACCPAC_SESSION_NAME = "X-SAGE-SDATA-ACCPAC-SESSION-ID";

		// The header takes precedence over the cookie. The cookie name is matched ignoring case,
		// and the first match wins.
		String headerAccpacSession = request.getHeader(ACCPAC_SESSION_NAME);
		if (headerAccpacSession != null) {
			LOGGER.info("Accpac Session found in the header");
			return headerAccpacSession;
		}

		final Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equalsIgnoreCase(ACCPAC_SESSION_NAME)) {
					LOGGER.info("Accpac Session found in the cookie");
					return cookie.getValue();
				}
			}
		}

		return null;
	}

}
