package com.velrabex.traxer;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.util.Set;

/**
 * Walks the user through prerequisites one at a time: beta upgrade notice, trial expiry, GPS,
 * Bluetooth, then Bluetooth device choice. Each step leaves IDLE, and the callback that ends the
 * step sets IDLE and calls checkForServices for the next one.
 */
public class SystemServiceEnabler
    implements
        BluetoothEnableDialogFragment.DialogListener,
        GpsEnableDialogFragment.DialogListener,
        TrialExpiredDialogFragment.DialogListener ,
        BetaUpgradeNotificationDialogFragment.DialogListener
{
	private static final int REQUEST_GO_TO_SETTINGS = 0;
	private static final int REQUEST_BLUETOOTH_DEVICE_SELECT = 1;
	private static final String TAG = "SystemServiceEnabler";
	
	private Activity activity;
	private LicenseService licenseService;
	private PlayStoreLicenseService playService;
    private BetaUserServices betaUserServices;
	/**
	 * Any state other than IDLE makes checkForServices do nothing. Every path that finishes a step
	 * must reset to IDLE, or the checks stop.
	 */
	private State state;
	private AnalyticsEventLogger logger;
	
	public SystemServiceEnabler(Activity activity) {
		this.activity = activity;
		this.state = State.IDLE;
		this.logger = new AnalyticsEventLogger(activity);
		this.licenseService = ((TraxerApplication)activity.getApplicationContext()).getLicenseService();
		this.playService = ((TraxerApplication)activity.getApplicationContext()).getPlayStoreService();
		this.betaUserServices = new BetaUserServices(PreferenceManager.getDefaultSharedPreferences(activity));
	}
	
	public void checkForServices() {
		// The license checks come before the service checks, so an expired trial stops the flow
		// before any GPS or Bluetooth prompt.
		if( state == State.IDLE ) {
			// If the user is a pre-purchase purchase beta user. Let them know that they now have a paid app,
			// and then add whatever steps we need the users to perform.
			if( betaUserServices.isOriginalBetaUser() && !betaUserServices.hasBeenNotifiedOfUpgrade() ) {
				// Mark this purchased. Doesn't matter that it's not really been done at this point.
				licenseService.setPurchased();
				state = State.BETA_UPGRADE_NOTIFICATION;
				DialogFragment newFragment = new BetaUpgradeNotificationDialogFragment();
				// Dialogs are not cancelable, so the user must choose an action, and only those
				// callbacks return the state to IDLE.
				newFragment.setCancelable(false);
				newFragment.show(activity.getFragmentManager(), "betaUpgrade");
			// If the trial is expired, tell the user that can no longer use the app and give them the option to
			// buy it or exit.
			} else if( licenseService.getLicenseState() == LicenseState.TrialExpired ) {
				state = State.TRIAL_EXPIRED;
				DialogFragment newFragment = new TrialExpiredDialogFragment();
				newFragment.setCancelable(false);
				newFragment.show(activity.getFragmentManager(), "trialExpired");
			
			// If the trial is still active, check the status of the various system services
			} else if( !isGpsEnabled() ) {
				state = State.GPS_ENABLE_IN_PROGRESS;
				DialogFragment newFragment = new GpsEnableDialogFragment();
				newFragment.setCancelable(false);
				newFragment.show(activity.getFragmentManager(), "enableGps");
			} else	if( !isBluetoothEnabled() ) {
				state = State.BLUETOOTH_ENABLE_IN_PROGRESS;
				DialogFragment newFragment = new BluetoothEnableDialogFragment();
				newFragment.setCancelable(false);
				newFragment.show(activity.getFragmentManager(), "enableBluetooth");
				
			// If Bluetooth is enabled, but no devices are selected, launch the device selector. Note this requires
			// a new activity so do not set state = IDLE. We'll continue from onActivityResult().
			} else if( !isBluetoothDeviceConfigured() ) {
				state = State.BLUETOOTH_SELECT_IN_PROGRESS;
				activity.startActivityForResult(
						new Intent(activity, BluetoothDeviceSelectDialogLauncher.class),
						REQUEST_BLUETOOTH_DEVICE_SELECT);
			}
		} else {
			// Something is in progress. We'll run checkForServices() again when that completes.
		}
	}
	
	@Override
	public
	void onGoToSettings(DialogFragment dialog) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// The settings screen gives no change callback. The recheck happens in onActivityResult
		// with REQUEST_GO_TO_SETTINGS, so the host activity has to pass its results there.
		activity.startActivityForResult(intent, REQUEST_GO_TO_SETTINGS);
	}

	@Override
	public
	void onBluetoothEnable(DialogFragment dialog) {
		// Wait, without holding the UI thread, until the adapter reports that it is on, or off
		// again after a failed start
		final BroadcastReceiver started = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				if( adapterState == BluetoothAdapter.STATE_ON || adapterState == BluetoothAdapter.STATE_OFF ) {
					activity.unregisterReceiver(this);

					// We're now checking...
			    	state = State.IDLE;
					
					// Check for any other system services to enable
					checkForServices();
				}
			}
		};
		activity.registerReceiver(started, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		// Attempt to enable it. A refusal reports nothing, so it is handled as a failed start.
		if( !BluetoothAdapter.getDefaultAdapter().enable() ) {
			started.onReceive(activity, new Intent());
		}
	}

	@Override
	public
	void onGoToPurchaseApp(DialogFragment dialog) {
		Log.d(TAG, "onGoToPurchaseApp");
		logger.buyNowFromExpired();
		// The callback may arrive later, and the state stays TRIAL_EXPIRED until it does. If the
		// purchase fails and the license is still expired, the recheck shows the expired dialog
		// again.
		playService.purchase(activity, new PlayStoreLicenseService.PurchaseFinishedListener() {
			@Override
			public void purchaseFinished(Boolean purchased) {
				Log.d(TAG, "onGotoPurchaseApp: purchase finished: " + purchased);
				if( purchased ) {
					licenseService.setPurchased();
					logger.appPurchasedFromExpired();
				}
		    	state = State.IDLE;
				checkForServices();
			}
		});
	}
	
	@Override
	public
	void onApplicationExit(DialogFragment dialog) {
		((MainActivity)activity).shutdownApplication();
	}

	@Override
	public void onAcknowledge(DialogFragment dialog) {
		// The notice must be recorded before the recheck, or the beta branch would match again and
		// reshow the dialog.
		betaUserServices.userNotifiedOfUpgrade();
		logger.betaUserUpgraded();
    	state = State.IDLE;
		checkForServices();
	}
	
	private boolean isBluetoothEnabled() {
		boolean enabled = false;
	    // This local shadows the state field; the field is not touched here.
	    int state = BluetoothAdapter.getDefaultAdapter().getState();
	    switch(state)
	    {
	       case BluetoothAdapter.STATE_ON:
	           Log.d(TAG, "Bluetooth: ON");
	           break;
	       case BluetoothAdapter.STATE_OFF:
	           Log.d(TAG, "Bluetooth: OFF");
	           break;
	       case BluetoothAdapter.STATE_TURNING_ON:
	           Log.d(TAG, "Bluetooth: TURNING ON");
	           break;
	       case BluetoothAdapter.STATE_TURNING_OFF:
	           Log.d(TAG, "Bluetooth: TURNING OFF");
	           break;
	    }
	    
	    // STATE_TURNING_ON counts as enabled, so an adapter that is still starting does not
	    // trigger the prompt.
	    if( state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON ) {
	    	enabled = true;
	    }
	    return enabled;
	}
	
	private boolean isBluetoothDeviceConfigured() {
	    boolean deviceConfigured = false;
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// If we don't get a valid set, null is returned.
		Set<String> devices = sharedPrefs.getStringSet("KEY_PREF_BLUETOOTH_DEVICES", null);
		// An empty set is treated the same as no saved set.
		if( devices != null && devices.size() > 0 ) {
			deviceConfigured = true;
		}
		return deviceConfigured;
	}
	
	private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager)activity.getSystemService(Activity.LOCATION_SERVICE);
		// Only the GPS provider is checked; having network location on does not satisfy this.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Returns true when the request code belongs to this class, and then reruns the checks.
	 */
	public boolean onActivityResult(int request, int result, Intent data) {
		// Assume we won't handle this
		boolean ok = false;
		Log.d(TAG,String.format("onActivityResult(request=%d, result=%d", request, result));
		
		switch( request ) {
		
		// Can't easily monitor system setting changes on the fly. So we'll have to wait until this activity starts up again.
		case REQUEST_GO_TO_SETTINGS:
			// Go check the system services again
			ok = true;
			break;
		case REQUEST_BLUETOOTH_DEVICE_SELECT:
			// Go check the system services again
			ok = true;
			// Cancelling device selection exits the app. The early return skips the reset, so the
			// state stays BLUETOOTH_SELECT_IN_PROGRESS.
			if( result == Activity.RESULT_CANCELED ) {
				// This sends us back to the Android home screen
				((MainActivity)activity).shutdownApplication();
				return true;
			}
			break;
		}
		
		if( ok ) {
			// Go check for the system services again.
	    	state = State.IDLE;
			checkForServices();
		}
		
		return ok;
	}

	private enum State {
		IDLE,
		BETA_UPGRADE_NOTIFICATION,
		TRIAL_EXPIRED,
		GPS_ENABLE_IN_PROGRESS,
		BLUETOOTH_ENABLE_IN_PROGRESS,
		BLUETOOTH_SELECT_IN_PROGRESS,
	}
}
