/*
 * Shows a multi-choice list of the names of paired Bluetooth devices and pre-checks the ones saved
 * under KEY_PREF_BLUETOOTH_DEVICES. On the positive button it saves the checked names, tells the
 * application which names were removed and which were added, then passes the click on to the
 * caller's listener. The negative button goes straight to that listener without saving. The name
 * array built in the constructor maps list rows to device names, so show() and the click handler
 * both depend on its order.
 */
package com.velrabex.traxer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class BluetoothDeviceSelectDialog {
	private static final String TAG = "BluetoothDeviceSelectDialog";
	
	private AlertDialog.Builder builder;
	private Activity activity;
	private View view;
	private ListView deviceList;
	private DialogInterface.OnClickListener onClickListener;
	/**
	 * Row i of the list shows pairedDeviceList[i]; the order comes from the bonded-device set at
	 * construction and does not change afterwards.
	 */
	private String[] pairedDeviceList;
	
	public BluetoothDeviceSelectDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
		this.activity = activity;
		this.onClickListener = onClickListener;
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		pairedDeviceList = new String[pairedDevices.size()];
		int i = 0;
		for(BluetoothDevice bt : pairedDevices)
		{
			pairedDeviceList[i++] = bt.getName();
		}

		builder = new AlertDialog.Builder(activity);
		view = activity.getLayoutInflater().inflate(R.layout.device_select_dialog, null);
		builder.setView(view);
		
		deviceList = (ListView)view.findViewById(R.id.device_select_list);
		deviceList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice, pairedDeviceList));
		deviceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		
		// The dialog is not cancelable, so it closes only through one of the two buttons, and
		// either way the caller's listener is reached.
		builder.setTitle(activity.getResources().getString(R.string.pref_bluetooth_device_list_title))
			.setNegativeButton(R.string.dialog_bluetooth_device_list_no, onClickListener)
			.setPositiveButton(R.string.dialog_bluetooth_device_list_yes, new PositiveClickListener())
			.setCancelable(false);		
	}
	
	public void show() {

		// Read again on each show, so the checks match the last saved choice.
		Set<String> configuredDevices = PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("KEY_PREF_BLUETOOTH_DEVICES", null);
		if(configuredDevices == null) {
			configuredDevices = new HashSet<String>();
		}

		boolean[] checkedItems = new boolean[pairedDeviceList.length];
		int i = 0;
		for(String device : pairedDeviceList)
		{
			checkedItems[i++] = configuredDevices.contains(device);			
		}
		
		i = 0;
		for(boolean checked : checkedItems)
		{
			deviceList.setItemChecked(i, checked);
			Log.d(TAG, String.format("Item at index %d checked: %b", i++, checked));
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class PositiveClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

    		SparseBooleanArray checkedItems = deviceList.getCheckedItemPositions();
    			
    		// The old set is read before the commit below, so the comparison sees the previous
    		// choice rather than the new one.
    		Set<String> oldConfiguredDevices = sharedPrefs.getStringSet("KEY_PREF_BLUETOOTH_DEVICES", null);
    		if(oldConfiguredDevices == null) {
    			Log.d(TAG, "oldConfiguredDevices was null");
    			oldConfiguredDevices = new HashSet<String>();
    		}
    		final Set<String> newConfiguredDevices = new HashSet<String>();
    		// Example: rows [A, B, C] with rows 0 and 2 checked give {A, C}; unchecked rows are
    		// left out.
    		for(int i=0; i < deviceList.getAdapter().getCount(); i++)
    		{
    			if(checkedItems.get(i)) {
    				Log.d(TAG, String.format("Checked item found at %d", i));
    				newConfiguredDevices.add(pairedDeviceList[i]);
    			}
    		}
    		
			sharedPrefs.edit().putStringSet("KEY_PREF_BLUETOOTH_DEVICES", newConfiguredDevices).commit();
			
			final TraxerApplication app = (TraxerApplication)activity.getApplicationContext();
    		
    		// Removals are reported before additions. Example: old {A, B} and new {B, C} report A
    		// as false, then C as true; B is unchanged and is not reported.
    		for(String device : oldConfiguredDevices)
    		{
    			if(!newConfiguredDevices.contains(device)) {
    				app.onDeviceConfigurationChange(device, false);
    			}
    		}
    		
    		for(String device : newConfiguredDevices)
    		{
    			if(!oldConfiguredDevices.contains(device)) {
    				app.onDeviceConfigurationChange(device, true);
    			}
    		}

    		// Forwarded last, after saving and notifying, so the caller acts on the saved choice.
    		onClickListener.onClick(dialog, which);
		}
		
	}
	
}
