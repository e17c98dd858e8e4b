/*
 * Robolectric tests of trip recording and the trip log. Trips start and end from Bluetooth connect
 * events sent through Launch, from changes to which devices are chosen, and from the notification
 * state. fix sends GPS fixes to the shadow LocationManager, two seconds apart on the shadow clock,
 * and drains the main looper so listeners run before the assertions. notificationText reads
 * notification id 1 to follow the tracker's state. Other tests check the trip log's SQLite storage
 * directly: save, filtered get, update, and upgrade from a version-2 table.
 */
package com.velrabex.traxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private Application app;

	@Before
	public void chooseCar() {
		app = RuntimeEnvironment.getApplication();
		// Only "Car" is a chosen device, so "Phone" starts out unchosen.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putStringSet("KEY_PREF_BLUETOOTH_DEVICES", new HashSet<>(Collections.singleton("Car"))).commit();
	}

	@Test
	public void carConnectionRunsTripThatIsSavedAndListed() {
		MainActivity activity = Launch.mainActivity().get();
		// Choosing the purpose before connecting makes the next trip a Business trip.
		activity.findViewById(R.id.business_button).performClick();
		assertTrue(activity.findViewById(R.id.business_button).isSelected());

		Launch.connect("Car", BluetoothAdapter.STATE_CONNECTED);
		assertEquals("Business trip in progress", notificationText());
		fix(40.0, -75.0);
		fix(40.1, -75.0);
		// 0.1 degree of latitude is about 69.1707 / 10 ≈ 6.917 mi, shown to one decimal place.
		assertEquals("6.9", ((TextView) activity.findViewById(R.id.distance_text)).getText().toString());
		// Advances the shadow clock, so the trip timer counts three more minutes.
		SystemClock.sleep(TimeUnit.MINUTES.toMillis(3));
		Launch.connect("Car", BluetoothAdapter.STATE_DISCONNECTED);

		assertEquals("Waiting for a trip", notificationText());
		// Two fixes two seconds apart, then three minutes.
		assertEquals("03:04", ((TextView) activity.findViewById(R.id.trip_timer)).getText().toString());
		List<TripModel> trips = ((TraxerApplication) app).getTripLog().getAll();
		assertEquals(1, trips.size());
		TripModel trip = trips.get(0);
		assertEquals(TravelMode.Business, trip.getPurpose());
		assertEquals(6.91, trip.getDistance(), 0.01);
		assertEquals("House showing", trip.getDescription());
		assertEquals(40.0, trip.getStartLocation().getLatitude(), 0);
		assertEquals(40.1, trip.getEndLocation().getLatitude(), 0);
		assertFalse(trip.getEndTime().isBefore(trip.getStartTime()));

		ListView log = (ListView) activity.findViewById(R.id.trip_log_list);
		// Lets pending main-thread work refresh the list before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, log.getCount());
		View row = log.getAdapter().getView(0, null, log);
		assertEquals("6.9 mi", ((TextView) row.findViewById(R.id.log_item_distance)).getText().toString());
	}

	@Test
	public void haversineDistanceOfOneDegreeOfLatitude() {
		Location equator = new Location(LocationManager.GPS_PROVIDER);
		Location north = new Location(LocationManager.GPS_PROVIDER);
		north.setLatitude(1);
		DistanceCalculatorHaversine calculator = new DistanceCalculatorHaversine();
		// 111.3195 km per degree matches a radius of about 6378.14 km (111.3195 × 180 / π).
		// 69.1707 / 111.3195 ≈ 0.6214 mi per km.
		assertEquals(111.3195, calculator.calculateDistanceKilometers(equator, north), 0.0001);
		assertEquals(69.1707, calculator.calculateDistanceMiles(equator, north), 0.0001);
	}

	@Test
	public void secondTripCountsFromItsOwnFirstFix() {
		DistanceUpdater updater = new DistanceUpdater(app, new DistanceCalculatorHaversine());
		updater.start();
		fix(40.0, -75.0);
		fix(40.1, -75.0);
		assertEquals(6.91, updater.stop(), 0.01);
		// Restarting must forget the last fix of the previous trip. Otherwise the jump to 41.0
		// would add about 62 mi, when a single fix should give 0.
		updater.start();
		fix(41.0, -75.0);
		assertEquals(0, updater.stop(), 0);
	}

	@Test
	public void unchosenDeviceStartsTripOnlyOnceChosenWhileConnected() {
		Launch.mainActivity();
		TripLogDatabase log = ((TraxerApplication) app).getTripLog();
		// An unchosen device that connects and disconnects records nothing.
		Launch.connect("Phone", BluetoothAdapter.STATE_CONNECTED);
		Launch.connect("Phone", BluetoothAdapter.STATE_DISCONNECTED);
		assertEquals(0, log.getCount());

		Launch.connect("Phone", BluetoothAdapter.STATE_CONNECTED);
		((TraxerApplication) app).onDeviceConfigurationChange("Phone", true);
		assertEquals("Personal trip in progress", notificationText());
		((TraxerApplication) app).onDeviceConfigurationChange("Phone", false);
		assertEquals("Waiting for a trip", notificationText());
		assertEquals(1, log.getCount());
		Launch.connect("Phone", BluetoothAdapter.STATE_DISCONNECTED);
		assertEquals(1, log.getCount());
	}

	@Test
	public void notificationAlertsOnlyWhenTripStartsAndAsSettingsAllow() {
		StatusNotification notification = new StatusNotification(app);
		notification.setPersonalMode();
		// Starting a trip from the inactive state alerts with sound and vibration.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.getNotification().defaults);
		notification.setBusinessMode();
		// Switching purpose mid-trip and going inactive give no alert.
		assertEquals(0, notification.getNotification().defaults);
		notification.setInactive();
		assertEquals(0, notification.getNotification().defaults);

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("KEY_PREF_ENABLE_NOTIFICATION_SOUND", false).commit();
		notification.setBusinessMode();
		// With sound turned off in the settings, a new trip alerts with vibration only.
		assertEquals(Notification.DEFAULT_VIBRATE, notification.getNotification().defaults);
	}

	@Test
	public void tripLogSavesGetsByPurposeAndUpdates() {
		// A separate database file, so the application's own log stays empty.
		TripLogDatabase log = new TripLogDatabase(app, "test.db");
		DateTime start = new DateTime(2026, 3, 2, 8, 5);
		TripModel business = new TripModel(TravelMode.Business, start, start.plusMinutes(20), 12.5);
		business.setDescription("Sales call");
		business.setStartLocation(new LocationModel(app, 40.0, -75.0));
		assertTrue(log.save(business));
		assertTrue(log.save(new TripModel(TravelMode.Personal, start, start.plusMinutes(5), 1.0)));

		List<TripModel> trips = log.get(new TripReportFilter(Arrays.asList(TravelMode.Business)));
		assertEquals(1, trips.size());
		TripModel saved = trips.get(0);
		assertEquals(start, saved.getStartTime());
		assertEquals(12.5, saved.getDistance(), 0);
		assertEquals("Sales call", saved.getDescription());
		assertEquals(-75.0, saved.getStartLocation().getLongitude(), 0);
		// The end location was never set, so it reads back as null.
		assertEquals(null, saved.getEndLocation());

		saved.setStartLocation(new LocationModel(app, 40.0, -75.0, "Main St"));
		// The update replaces the start location with one that has an address.
		assertTrue(log.update(saved));
		assertEquals("Main St", log.get(new TripReportFilter(Arrays.asList(TravelMode.Business)))
				.get(0).getStartLocation().getAddress());
		assertEquals(2, log.get(new TripReportFilter(Arrays.asList(TravelMode.values()))).size());
	}

	@Test
	public void upgradeFromVersion2AddsColumnsAndMarksBetaUser() {
		// Builds the version-2 table by hand, without description or location columns. Opening it
		// through TripLogDatabase then runs the upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v2.db"), null);
		old.execSQL("create table trip_log(_id integer primary key autoincrement, purpose text not null,"
				+ " start_time integer, end_time integer, distance real)");
		old.execSQL("insert into trip_log(purpose, start_time, end_time, distance) values ('Business', 0, 60000, 3.5)");
		old.setVersion(2);
		old.close();

		TripLogDatabase log = new TripLogDatabase(app, "v2.db");
		TripModel trip = log.getAll().get(0);
		assertEquals(3.5, trip.getDistance(), 0);
		// The upgraded row gets an empty description and no start location, and the upgrade marks
		// the user as an original beta user.
		assertEquals("", trip.getDescription());
		assertEquals(null, trip.getStartLocation());
		assertTrue(new BetaUserServices(PreferenceManager.getDefaultSharedPreferences(app)).isOriginalBetaUser());
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Each fix is two seconds later on the shadow clock. Two fixes plus three minutes make the
		// 03:04 on the timer.
		SystemClock.sleep(2000);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String notificationText() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tracker's status notification is looked up by id 1.
		return shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT);
	}
}
