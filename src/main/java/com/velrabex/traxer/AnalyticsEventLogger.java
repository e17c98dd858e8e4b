/*
 * Wraps one AppEventsLogger from the Facebook SDK, created from the given Context, and offers one
 * method per app milestone: trips, reports, app start and exit, trial, purchase and beta upgrade.
 * Each method writes a debug line under the shared tag, then logs one named event with no
 * parameters, so callers need only an instance and never pass event names themselves.
 */
package com.velrabex.traxer;

import android.content.Context;
import android.util.Log;

import com.facebook.AppEventsLogger;

public class AnalyticsEventLogger {
	private static final String TAG = "AnalyticsEventLogger";
	
	/**
	 * Created once in the constructor and reused by every event method below.
	 */
	private AppEventsLogger logger;
	
	public AnalyticsEventLogger(Context context)
	{
		logger = AppEventsLogger.newLogger(context);
	}

	public void logTripComplete()
	{
		Log.d(TAG, "logTripComplete");
		logger.logEvent("TripComplete");
	}

	public void logReportGenerated()
	{
		Log.d(TAG, "logReportGenerated");
		logger.logEvent("ReportGenerated");
	}
	
	public void logAppStart() {
		Log.d(TAG, "logAppStart");
		logger.logEvent("AppStart");		
	}

	public void logAppExit() {
		Log.d(TAG, "logAppExit");
		logger.logEvent("AppExit");		
	}

	public void trialStart() {
		Log.d(TAG, "trialStart");
		logger.logEvent("TrialStart");		
	}

	public void trialExpired() {
		Log.d(TAG, "trialExpired");
		logger.logEvent("TrialExpired");		
	}

	/**
	 * A separate event name from trialExpired and logAppExit, so an exit after the trial ends is
	 * counted on its own.
	 */
	public void trialExpiredAppExit() {
		Log.d(TAG, "trialExpiredAppExit");
		logger.logEvent("TrialExpiredAppExit");		
	}

	public void buyNowFromBanner() {
		Log.d(TAG, "buyNowFromBanner");
		logger.logEvent("BuyNowFromBanner");		
	}
	
	public void buyNowFromExpired() {
		Log.d(TAG, "buyNowFromExpired");
		logger.logEvent("BuyNowFromExpired");		
	}

	public void appPurchasedFromBanner() {
		Log.d(TAG, "appPurchasedFromBanner");
		logger.logEvent("AppPurchasedFromBanner");		
	}
	
	public void appPurchasedFromExpired() {
		Log.d(TAG, "appPurchasedFromExpired");
		logger.logEvent("AppPurchasedFromExpired");		
	}

	public void betaUserUpgraded() {
		Log.d(TAG, "betaUserUpgraded");
		logger.logEvent("BetaUserUpgraded");		
	}
}
