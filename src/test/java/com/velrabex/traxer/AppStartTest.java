package com.velrabex.traxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app, prints what the main screen shows and which start-up prompt came up, and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void mainScreenShowsCurrentTripAndTripLog() throws Exception {
		MainActivity activity = Launch.mainActivity().get();

		assertNotNull(activity.getFragmentManager().findFragmentById(R.id.current_trip_fragment));
		ListView log = (ListView) activity.findViewById(R.id.trip_log_list);
		assertNotNull(log.getAdapter());
		// Only the presenter shows the upgrade button, so it shows once the view is registered.
		View upgrade = activity.findViewById(R.id.trial_upgrade_button);
		assertEquals(View.VISIBLE, upgrade.getVisibility());

		System.out.println("Main screen:");
		System.out.println("  trip timer:      " + text(activity, R.id.trip_timer));
		System.out.println("  distance:        " + text(activity, R.id.distance_text));
		System.out.println("  Personal button: " + (activity.findViewById(R.id.personal_button).isSelected() ? "selected" : "shown"));
		System.out.println("  Business button: " + (activity.findViewById(R.id.business_button).isSelected() ? "selected" : "shown"));
		System.out.println("  description:     " + ((Spinner) activity.findViewById(R.id.travel_purpose_select)).getSelectedItem());
		System.out.println("  upgrade button:  " + ((TextView) upgrade).getText());
		System.out.println("  trip log:        " + log.getCount() + " trips");
		System.out.println("Start-up prompt: " + prompt(activity));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String prompt(Activity activity) {
		for (String tag : new String[] {"betaUpgrade", "trialExpired", "enableGps", "enableBluetooth"}) {
			if (activity.getFragmentManager().findFragmentByTag(tag) != null) {
				return tag + " dialog";
			}
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? "none" : started.getComponent().getShortClassName();
	}
}
