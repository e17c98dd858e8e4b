package com.velrabex.traxer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;

/**
 * LicenseService is responsible for handling trial period aspects of license management.
 */
public class LicenseService {

    private Context context;
    private LicenseModel licenseModel;
    private TimeService timeService;
    private static final String TAG = "LicenseService";

    public LicenseService(Context context, LicenseModel licenseModel, TimeService timeService) {
        this.context = context;
        this.licenseModel = licenseModel;
        this.timeService = timeService;
        Log.d(TAG, "Created");
        // No readable stored state counts as a first run, so a fresh trial starts now.
        if (this.licenseModel.getState() == null) {
            reset();
        }
    }

    /**
     * Get the state of the license based on whether the trial period is still active.
     *
     * @return  Returns the state of the license. The value TrialActive indicates
     * that the user is still within the trial period while TrialExpired indicates
     * that the trial period has expired and the user has not purchased an unlimited license.
     */
    public  LicenseState getLicenseState() {
        // This also persists expiry. The first call past the trial period moves TrialActive to
        // TrialExpired and sends the analytics event once. Later calls take the else branch and
        // report the stored state.
        LicenseState licenseState;
        // If already purchased, report Purchased
        if (licenseModel.getState() == LicenseState.Purchased) {
            Log.d(TAG, "getLicenseState: model indicates already purchased");
            licenseState = LicenseState.Purchased;
        } else {
            // Check against trial period
            if (licenseModel.getState() == LicenseState.TrialActive) {
                DateTime trialStartTime = licenseModel.getTrialStart();
                DateTime current = timeService.getCurrentDateTime();
                /**
                 * Get the difference between the current and trial start time and check whether it
                 * exceeds the trial period duration
                 */
                Log.d(TAG, String.format("getLicenseState: Checking expiration: start: %s, current: %s", trialStartTime, current));
                final Duration trialDuration = new Duration(trialStartTime, current);
                // Strictly greater, so exactly seven days after the start is still active and one
                // millisecond later is expired.
                if (trialDuration.compareTo(getTrialPeriodDuration()) > 0) {
                    licenseModel.setState(LicenseState.TrialExpired);
                    Log.d(TAG, "getLicenseState: Trial period expired");
                    new AnalyticsEventLogger(context).trialExpired();
                }
            } else {
                Log.d(TAG, String.format("getLicenseState: already set to: %s", licenseModel.getState()));
            }
            // Read back so that an expiry just stored is returned.
            licenseState = licenseModel.getState();
        }
        return licenseState;
    }

    /**
     * Set the state of the app to be Purchased
     */
    public void setPurchased() {
        licenseModel.setState(LicenseState.Purchased);
    }

    /**
     * Reset the license state.
     */
    public void reset() {
        // The start time is stored before the state becomes TrialActive, so a TrialActive written
        // here always has a start saved before it.
        licenseModel.setTrialStart(timeService.getCurrentDateTime());
        licenseModel.setState(LicenseState.TrialActive);
        new AnalyticsEventLogger(context).trialStart();
        // The version is null when the package lookup fails.
        licenseModel.setTrialVersion(getAppVersion());
        Log.d(TAG, String.format("Trial period started: %s", licenseModel.getTrialStart().toString()));
    }

    /**
     * The duration of the trial period in Days(7) of type ReadableDuration from joda time library.
     *
     * @return Days (7) of type ReadableDuration
     */
    public static ReadableDuration getTrialPeriodDuration() {
        // Seven standard days, which is 7 × 24 h = 604,800,000 ms regardless of daylight-saving
        // changes.
        return Days.SEVEN.toStandardDuration();
    }

    /**
     * Gets the version of the application.
     * 
     * @return  A String value representing the current version of Traxer.
     */
    private String getAppVersion() {
        PackageManager manager = context.getPackageManager();
        String appVersion = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionName may itself be null, and any lookup error also leaves null.
            appVersion = info.versionName;
        } catch (Exception e) {}
        return appVersion;
    }
}
