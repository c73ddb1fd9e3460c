/*
 * Holds an unchangeable record for one user: an ID, a lower-cased language code and an admin flag.
 * The constructor rejects a null or empty ID and a null or empty language.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import java.util.Locale;

/**
 * Class to keep track of various information (configuration) about individual authorized users
 */
public final class UserInfo {
	
	private final String id;
	private final String language;
	private final boolean isAdmin;
		
	public UserInfo(String id, String language, boolean isAdmin) {
		if (null == id || id.isEmpty()) {
			throw new IllegalArgumentException("A non-empty ID must be supplied to the UserInfo constructor.");
		}
		if (null == language || language.isEmpty()) {
			throw new IllegalArgumentException("A non-empty language code must be supplied to the UserInfo constructor.");
		}
		this.id = id;
		// Lower-casing with a fixed English locale gives the same result whatever the default
		// locale is, so "EN" always becomes "en".
		this.language = language.toLowerCase(Locale.ENGLISH);
		this.isAdmin = isAdmin;
	}
	
	public String getID() {
		return id;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public boolean isAdmin() {
		return isAdmin;
	}
}
