/*
 * Persists the license state, trial start time and trial app version in SharedPreferences and
 * keeps an in-memory copy of each. The constructor loads all three. Setters write through to
 * preferences with a synchronous commit before updating the copy, and getters only read the copy.
 * Missing or unreadable stored values load as null.
 */
package com.velrabex.traxer;

import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class LicenseModel {

    /**
     * Keys for the three stored string values; changing them orphans data already saved under the
     * old keys.
     */
    private static final String PREF_LICENSE_STATE = "KEY_PREF_LICENSE_STATE";
    private static final String PREF_TRIAL_PERIOD_START = "KEY_PREF_TRIAL_PERIOD_START";
    private static final String PREF_TRIAL_APP_VERSION = "KEY_PREF_TRIAL_APP_VERSION";


    private LicenseState cachedState;
    private DateTime cachedTrialStart;
    private String cachedTrialVersion;
    private SharedPreferences preferences;

    public LicenseModel(SharedPreferences preferences) {
        this.preferences = preferences;
        this.cachedState = loadState(preferences);
        this.cachedTrialStart = loadTrialStart(preferences);
        this.cachedTrialVersion = loadTrialVersion(preferences);
    }

    public synchronized LicenseState getState() {
        return this.cachedState;
    }

    public synchronized void setState(LicenseState state) {
        saveState(preferences, state);
        this.cachedState = state;
    }

    public synchronized DateTime getTrialStart() {
        return this.cachedTrialStart;
    }

    public synchronized void setTrialStart(DateTime startTime) {
        saveTrialStart(this.preferences, startTime);
        this.cachedTrialStart = startTime;
    }

    public synchronized String getTrialVersion() {
        return this.cachedTrialVersion;
    }
    public void setTrialVersion(String version) {
        saveTrialVersion(this.preferences, version);
        cachedTrialVersion = version;
    }


    /**
     * A missing key gives null, which makes valueOf throw; that, or a name that matches no
     * LicenseState, is caught and yields null, which LicenseService treats as a reason to reset.
     */
    private LicenseState loadState(SharedPreferences preferences) {
        LicenseState state = null;
        try {
            String current = preferences.getString(PREF_LICENSE_STATE, null);
            state = LicenseState.valueOf(current);
        } catch (Exception e) {}
        return state;
    }

    private DateTime loadTrialStart(SharedPreferences preferences) {
        DateTime time = null;
        try {
            String timeString = preferences.getString(PREF_TRIAL_PERIOD_START, null);
            if (timeString != null) {
                // Parses the ISO-8601 text that DateTime.toString writes in saveTrialStart.
                time = new DateTime(timeString);
            }
        } catch (Exception e) {}
        return time;
    }

    private String loadTrialVersion(SharedPreferences preferences) {
        String version = null;
        try {
            version = preferences.getString(PREF_TRIAL_APP_VERSION, null);
        } catch (Exception e) {}
        return version;
    }

    private void saveState(SharedPreferences preferences, LicenseState state) {
        // Stored by enum name so loadState can map it back with valueOf; commit writes
        // synchronously before the caller updates the cache.
        preferences.edit().putString(PREF_LICENSE_STATE, state.name()).commit();
    }

    private void saveTrialStart(SharedPreferences preferences, DateTime time) {
        preferences.edit().putString(PREF_TRIAL_PERIOD_START, time.toString()).commit();
    }

    private void saveTrialVersion(SharedPreferences preferences, String version) {
        preferences.edit().putString(PREF_TRIAL_APP_VERSION, version).commit();
    }
}
