/*
 * Keeps one status notification for the app, always posted under the same ID so each update
 * replaces the last one, and switches it between waiting, business and personal modes. The
 * constructor sets up a single builder that every mode setter changes and reposts, so icon, text
 * and sound settings carry over until they are overwritten. The state field makes a mode change
 * alert with sound and vibration only when it leaves the waiting state; switching between business
 * and personal, or going back to waiting, is silent.
 */
package com.velrabex.traxer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class StatusNotification {
	private static final int ID = 1;   // TODO - possibly pick a more random ID?

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private State state = State.Inactive;
    
    public StatusNotification(Context context) {
    	this.context = context;

    	// Get the notification manager from the system services
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Create our pending intent to launch this application
        Intent openApp = new Intent(this.context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity; SINGLE_TOP with CLEAR_TOP reuses an
        // existing instance and drops the activities above it rather than stacking a new one.
        PendingIntent openAppPending = PendingIntent.getActivity(this.context, 0, openApp, 0);

        // Create the notification builder
        builder = new NotificationCompat.Builder(this.context);
        builder
            .setContentTitle(this.context.getResources().getString(R.string.notification_title))
            .setContentText(this.context.getResources().getString(R.string.notification_text_waiting))
            .setSmallIcon(R.drawable.ic_background)
            .setContentIntent(openAppPending);
    }
    
    /**
     * Builds from the current builder settings without posting anything.
     */
    public Notification getNotification() {
    	return builder.build();
    }
    
    public void setBusinessMode() {
        builder
        	.setSmallIcon(R.drawable.ic_in_progress_business)
        	.setContentText(context.getResources().getString(R.string.notification_text_business));
        // Example: from waiting, setBusinessMode alerts; a following setPersonalMode is silent;
        // after setInactive, the next mode call alerts again.
        if( state == State.Inactive ) {
            enableSoundAndVibration(builder);
        } else {
        	// Defaults must be cleared explicitly, because the shared builder keeps whatever the
        	// previous call set.
        	disableSoundAndVibration(builder);
        }
        notificationManager.notify(ID, builder.build());
        state = State.Active;
    }

    public void setPersonalMode() {	
        builder
    		.setSmallIcon(R.drawable.ic_in_progress_personal)
    		.setContentText(context.getResources().getString(R.string.notification_text_personal));
        if( state == State.Inactive ) {
            enableSoundAndVibration(builder);
        } else {
        	disableSoundAndVibration(builder);
        }
        notificationManager.notify(ID, builder.build());
        state = State.Active;
    }
    
    public void setInactive() {
        builder
        	.setSmallIcon(R.drawable.ic_background)
        	.setContentText(context.getResources().getString(R.string.notification_text_waiting));
        disableSoundAndVibration(builder);
        notificationManager.notify(ID, builder.build());
        state = State.Inactive;
    }
    
    public int getID() {
    	return ID;
    }
    
    private void enableSoundAndVibration(NotificationCompat.Builder builder) {
	     // Determine how to notify the user
	     SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	     // Each alert defaults to on when the user has never set the preference.
	     boolean soundEnabled = sharedPrefs.getBoolean("KEY_PREF_ENABLE_NOTIFICATION_SOUND", true);
	     boolean vibrateEnabled = sharedPrefs.getBoolean("KEY_PREF_ENABLE_NOTIFICATION_VIBRATE", true);
	     
	     int settings = 0;
	     if( soundEnabled ) {
	    	 // Use default sound
	    	 settings = settings | Notification.DEFAULT_SOUND;
	     }
	     if( vibrateEnabled ) {
	    	 // Use default vibrate
	    	 settings = settings | Notification.DEFAULT_VIBRATE;
	     }
	     // setDefaults replaces any earlier value, so with both preferences off, settings stays 0
	     // and the alert is silent.
	     builder.setDefaults(settings);
    }
    
    private void disableSoundAndVibration(NotificationCompat.Builder builder) {
    	builder.setDefaults(0);
    }
    
    private enum State {
    	Inactive,
    	Active,
    }
}
