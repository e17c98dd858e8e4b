/*
 * Owns the app-wide shared services and creates each one on first request, then reuses it: the
 * trip log database, the billing helper, the Play Store license service built on that helper, and
 * the license service backed by default shared preferences. It also passes device configuration
 * changes on to at most one registered listener. When the process creates the application, it logs
 * an app-start analytics event.
 */
package com.velrabex.traxer;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velrabex.traxer.billingutil.IabHelper;

public class TraxerApplication extends Application implements IDeviceConfigurationChangeListener
{
	private static final String DATABASE_NAME = "trip_log.db";
	private static final String TAG = "TraxerApplication";
	
	private TripLogDatabase tripLog;
	private IDeviceConfigurationChangeListener deviceConfigurationListener;
	private IabHelper billingHelper;
	private PlayStoreLicenseService playStoreService;
	private LicenseService licenseService;
	private AnalyticsEventLogger logger;
	
	public final static boolean billingTest = false;
	
	@Override
	public void onCreate() 
	{
		Log.d(TAG, "Created");
		super.onCreate();
		logger = new AnalyticsEventLogger(this);
		logger.logAppStart();
	}
	
	public TripLogDatabase getTripLog()
	{
		// Created on the first request; every later call returns the same database object.
		if (tripLog == null)
			tripLog = new TripLogDatabase(this, DATABASE_NAME);
		return tripLog;
	}
	
	public void registerDeviceConfigurationListener(IDeviceConfigurationChangeListener listener)
	{
		// Only one listener is kept, so registering a new one replaces any earlier one.
		deviceConfigurationListener = listener;
	}
	
	public void unregisterDeviceConfigurationListener(IDeviceConfigurationChangeListener listener)
	{
		// The slot is cleared only when the caller is the current listener, so an old listener
		// that unregisters late does not drop a newer one.
		if (deviceConfigurationListener == listener)
			deviceConfigurationListener = null;
	}
	
	@Override
	public void onDeviceConfigurationChange(String deviceName, boolean configured) 
	{
		Log.d(TAG, "onDeviceConfigurationChange");
		if (deviceConfigurationListener != null)
			deviceConfigurationListener.onDeviceConfigurationChange(deviceName, configured);
	}
	
    public IabHelper getBillingHelper()
    {
    	if (billingHelper == null)
    	{
            Context context = getApplicationContext();
    		billingHelper = new IabHelper(context, PlayStoreLicenseService.computeK());    		
    	}
    	return billingHelper;
    }

    public PlayStoreLicenseService getPlayStoreService()
    {
    	if (playStoreService == null)
    	{
    		// Built through getBillingHelper, so this service and any direct caller of that method
    		// share one helper instance.
    		playStoreService = new PlayStoreLicenseService(getBillingHelper());
    	}
    	return playStoreService;
    }
    
    public LicenseService getLicenseService()
    {
    	if (licenseService == null)
    	{
    		Context context = getApplicationContext();
    		licenseService = new LicenseService(context, 
    				new LicenseModel(PreferenceManager.getDefaultSharedPreferences(context)),
    				new TimeService());
    	}
    	return licenseService;
    }
    
}
