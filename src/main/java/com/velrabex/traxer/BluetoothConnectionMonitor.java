/*
 * Starts and stops trips from Bluetooth connection events by comparing two sets of device names:
 * the ones the user chose, loaded from the default preferences, and the ones currently connected.
 * Connection broadcasts come in through onReceive and go on to onDeviceConnectionChange. Selection
 * changes come in through onDeviceConfigurationChange once the constructor has registered with the
 * application. Both paths start a trip when a chosen device is connected, and stop it only when no
 * chosen device is still connected. Devices are matched by name, not by address.
 */
package com.velrabex.traxer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BluetoothConnectionMonitor extends BroadcastReceiver implements IDeviceConfigurationChangeListener  {
	private static final String TAG = "BluetoothConnectionMonitor";
	
	private Context context;
	private ITripListener tripListener;
	/**
	 * Names the user chose; after construction it changes only through the selection callback and
	 * is not reread from preferences.
	 */
	private Set<String> configuredDevices;
	/**
	 * Starts empty, so a device that was already connected when this monitor was created is
	 * missing until it connects again.
	 */
	private Set<String> connectedDevices;
	
	public BluetoothConnectionMonitor(Context context, ITripListener tripListener)
	{
		Log.d(TAG, "Created");
		
		this.context = context;
		this.tripListener = tripListener;
		
		// Register ourselves as a receiver for connection state change notifications
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		context.registerReceiver(this, filter);
		
		// An own copy: changing the set that getStringSet returns would keep the next choice from being saved.
		configuredDevices = new HashSet<String>(PreferenceManager.getDefaultSharedPreferences(this.context).getStringSet("KEY_PREF_BLUETOOTH_DEVICES", new HashSet<String>()));
		
		connectedDevices = new HashSet<String>();
				
		final TraxerApplication app = (TraxerApplication)context.getApplicationContext();
		app.registerDeviceConfigurationListener(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
		String deviceName = device.getName();
		
		onDeviceConnectionChange(deviceName, state);		
	}
	
	public void onDeviceConnectionChange(String deviceName, int state) {

		if(state == BluetoothAdapter.STATE_CONNECTED) {
			Log.d(TAG, String.format("Device %s CONNECTED", deviceName));
			connectedDevices.add(deviceName);
			
			if(configuredDevices.contains(deviceName)) {
				Log.d(TAG, String.format("Starting trip due to device %s CONNECTED", deviceName));
				// Called on every connect of a chosen device, even when another chosen device has
				// already started the trip.
				tripListener.startTrip();
			}			
		}
		else if(state == BluetoothAdapter.STATE_DISCONNECTED) {
			Log.d(TAG, String.format("Device %s DISCONNECTED", deviceName));
			connectedDevices.remove(deviceName);
			
			// The trip goes on while another chosen device is still connected.
			if(configuredDevices.contains(deviceName) && Collections.disjoint(configuredDevices, connectedDevices)) {
				Log.d(TAG, String.format("Stopping trip due to device %s DISCONNECTED", deviceName));
				tripListener.stopTrip();
			}			
		}	
	}

	@Override
	public void onDeviceConfigurationChange(String deviceName, boolean configured) {
		if(configured) {
			Log.d(TAG, String.format("Device %s SELECTED", deviceName));			
			configuredDevices.add(deviceName);
			
			// Choosing a device that is already connected starts the trip at once, without waiting
			// for it to reconnect.
			if(connectedDevices.contains(deviceName)) {
				Log.d(TAG, String.format("Starting trip due to device %s SELECTED", deviceName));
				tripListener.startTrip();
			}
		}
		else {
			Log.d(TAG, String.format("Device %s UNSELECTED", deviceName));	
			configuredDevices.remove(deviceName);
			
			// Example: with chosen {A, B} and connected {A, B}, unselecting A leaves B in both
			// sets, so the trip goes on; unselecting B after that stops it.
			if(connectedDevices.contains(deviceName) && Collections.disjoint(configuredDevices, connectedDevices)) {
				Log.d(TAG, String.format("Stopping trip due to device %s UNSELECTED", deviceName));
				tripListener.stopTrip();
			}			
		}
	}
}
