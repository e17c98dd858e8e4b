/*
 * A multi-select preference whose entries and values are both the names of paired Bluetooth
 * devices, read once when the preference is built. When the user changes the selection, the
 * listener compares the stored set with the proposed one. It reports each newly added name to the
 * application as configured and each dropped name as unconfigured, then accepts the change.
 */
package com.velrabex.traxer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceSelectPreference extends MultiSelectListPreference {
	private static final String TAG = "BluetoothDeviceSelectPreference";
	
	public BluetoothDeviceSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		
		List<CharSequence> entries = new ArrayList<CharSequence>();
		List<CharSequence> entryValues = new ArrayList<CharSequence>();

		for(BluetoothDevice bt : pairedDevices)
		{
			Log.d(TAG, String.format("name: %s", bt.getName()));
			entries.add(bt.getName());
			entryValues.add(bt.getName());
		}

		setEntries(entries.toArray(new CharSequence[0]));
		setEntryValues(entryValues.toArray(new CharSequence[0]));
		
		final TraxerApplication app = (TraxerApplication)context.getApplicationContext();   	

		setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Log.d(TAG, "onPreferenceChange");
						
						// Still the stored selection here, because the change listener runs before
						// the new value is saved.
						final Set<String> previousDevices = getValues();
						@SuppressWarnings("unchecked")
						final Set<String> currentDevices = (Set<String>)newValue;
						
						Log.d(TAG, String.format("previous=%s", previousDevices));
						Log.d(TAG, String.format("new=%s", currentDevices));
						
						// Additions are reported before removals, the reverse of
						// BluetoothDeviceSelectDialog. Example: stored {A} and new {B} report B as
						// true, then A as false.
						for(String device : currentDevices) {
							if(!previousDevices.contains(device)) {
								Log.d(TAG, "Bluetooth device configured: " + device);
								app.onDeviceConfigurationChange(device, true);
							}
						}
						for(String device : previousDevices) {
							if(!currentDevices.contains(device)) {
								Log.d(TAG, "Bluetooth device unconfigured: " + device);
								app.onDeviceConfigurationChange(device, false);
							}
						}
						
						// Returning true lets the preference save the new set; false would keep
						// the old one.
						return true;
					}
				}
		);
	}	
}
