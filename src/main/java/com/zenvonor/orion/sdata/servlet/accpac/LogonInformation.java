package com.zenvonor.orion.sdata.servlet.accpac;

/**
 * The credentials behind a login token: a user ID and its password. Instances are kept in the
 * GUID map, and the token handed out is their GUID.
 */
public final class LogonInformation {

	private final String userID;
	private final String password;

	/**
	 * @param userID the user ID
	 * @param password the password of the user
	 */
	public LogonInformation(final String userID, final String password) {
		this.userID = userID;
		this.password = password;
	}

	public String getUserID() {
		return userID;
	}

	public String getPassword() {
		return password;
	}
}
