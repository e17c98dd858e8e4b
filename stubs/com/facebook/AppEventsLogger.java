/*
 * Stand-in for the Facebook analytics logger, a service that cannot be had here. It sends nothing:
 * each event name goes to the Android log under the tag AppEventsLogger.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		Log.i(TAG, eventName);
	}
}
