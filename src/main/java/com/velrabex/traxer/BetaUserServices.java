/*
 * Keeps two one-way flags in the SharedPreferences it is given: whether the user is an original
 * beta user, and whether that user has been told of the upgrade. Reads default to false, and the
 * setters only write true, so nothing here clears either flag.
 */
package com.velrabex.traxer;

import android.content.SharedPreferences;

public class BetaUserServices {
	private SharedPreferences preferences;
	
	private static final String PREF_ORIGINAL_BETA_USER = "KEY_PREF_ORIGINAL_BETA_USER";
	private static final String PREF_ORIGINAL_BETA_UPGRADE_NOTIFIED = "KEY_PREF_ORIGINAL_BETA_UPGRADE_NOTIFIED";
	
	public BetaUserServices(SharedPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	public boolean isOriginalBetaUser() {
		return loadBoolean(preferences, PREF_ORIGINAL_BETA_USER);
	}

	public void setAsOriginalBetaUser() {
		saveBoolean(preferences, PREF_ORIGINAL_BETA_USER, true);
	}
	
	public boolean hasBeenNotifiedOfUpgrade() {
		return loadBoolean(preferences, PREF_ORIGINAL_BETA_UPGRADE_NOTIFIED);
	}
	
	public void userNotifiedOfUpgrade() {
		saveBoolean(preferences, PREF_ORIGINAL_BETA_UPGRADE_NOTIFIED, true);
	}
	
	/**
	 * Returns false both when the key is absent and when getBoolean throws, for example because
	 * the key holds a value that is not a boolean.
	 */
	private boolean loadBoolean(SharedPreferences preferences, String preference) {
		
		boolean value = false;
		try {
			value = preferences.getBoolean(preference, false);			
		}
		catch(Exception ex) {
			// Fall back to false if the value can't be read
		}
		return value;
	}

	private void saveBoolean(SharedPreferences preferences, String preference, boolean value) {
		// commit() writes the change to disk before returning, unlike apply().
		preferences.edit().putBoolean(preference, value).commit();
	}
}
