package com.velrabex.traxer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: the car's Bluetooth devices and the notification sound and vibration.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
