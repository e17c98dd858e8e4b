package com.velrabex.traxer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Owns the running app: the presenter with everything it drives, and the Bluetooth monitor that
 * starts and stops trips. Runs in the foreground with the status notification.
 */
public class MainService extends Service {
	private static final String TAG = "MainService";

	private final IBinder binder = new LocalBinder();
	private MainPresenter presenter;
	private BluetoothConnectionMonitor monitor;

	public class LocalBinder extends Binder {
		public IMainPresenter getMainPresenter() {
			return presenter;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Created");
		TraxerApplication app = (TraxerApplication) getApplication();
		StatusNotification notification = new StatusNotification(this);
		presenter = new MainPresenter(this, new MainModel(),
				new DistanceUpdater(this, new DistanceCalculatorHaversine()),
				notification, app.getTripLog(), new TripDescriptionsModel(this),
				app.getLicenseService(), app.getPlayStoreService(), new AnalyticsEventLogger(this));
		monitor = new BluetoothConnectionMonitor(this, presenter);
		startForeground(notification.getID(), notification.getNotification());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroyed");
		unregisterReceiver(monitor);
		((TraxerApplication) getApplication()).unregisterDeviceConfigurationListener(monitor);
		super.onDestroy();
	}
}
