/*
 * Hosts BluetoothDeviceSelectDialog as its own activity, so another screen can ask for a device
 * choice and get a result back. Either button finishes the activity: RESULT_CANCELED for the
 * negative button and RESULT_OK otherwise, with an empty result intent. The choice itself is saved
 * by the dialog and is not returned in the intent.
 */
package com.velrabex.traxer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BluetoothDeviceSelectDialogLauncher extends Activity {
	private static final String TAG = "BluetoothDeviceSelectDialogLauncher";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BluetoothDeviceSelectDialog dialog = new BluetoothDeviceSelectDialog(this,
				new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		Log.d(TAG, String.format("onClick which=%d", which));
		        		
		        		int result = Activity.RESULT_OK;
		        		if(which == DialogInterface.BUTTON_NEGATIVE) {
		        			result = Activity.RESULT_CANCELED;
		        		}
		        		
		        		Intent returnIntent = new Intent();
		        		setResult(result,returnIntent);
		        		finish();	        		
		        	}
		        }
		);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroyed");
	}

	
}
