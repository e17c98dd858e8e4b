/*
 * Robolectric tests of trip reports. Each test saves trips into the application's trip log, then
 * builds a report in one of two ways: through the main menu and ReportActivity, or by calling
 * ReportService.createReport directly. It then reads the CSV written to the app's files folder and
 * checks its rows. openLog runs before every test and sets up the app and log fields that the
 * tests and saveTrip share. QueuedGeocoder stands in for address lookups made while a report is
 * built.
 */
package com.velrabex.traxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	private Application app;
	private TripLogDatabase log;
	/**
	 * Midnight on the first day of the current month, in local time. Trips saved at hours of that
	 * day all share one "MMM dd yyyy" date column, and thisMonth.minusDays(3) falls in the
	 * previous month.
	 */
	private DateTime thisMonth = new LocalDate().withDayOfMonth(1).toDateTimeAtStartOfDay();

	@Before
	public void openLog() throws ReflectiveOperationException {
		// FileProvider keeps each authority's root statically, but every test has its own files folder.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		app = RuntimeEnvironment.getApplication();
		log = ((TraxerApplication) app).getTripLog();
	}

	@Test
	public void reportOfChosenPurposesAndRangeGoesToShareChooser() throws IOException {
		// The durations are 125 s, 600 s and 60 s. The third trip starts before this month, so the
		// "this month" range must drop it.
		saveTrip(TravelMode.Business, thisMonth.withHourOfDay(9), 125, null);
		saveTrip(TravelMode.Personal, thisMonth.withHourOfDay(10), 600, null);
		saveTrip(TravelMode.Business, thisMonth.minusDays(3), 60, null);

		MainActivity main = Launch.mainActivity().get();
		shadowOf(main).clickMenuItem(R.id.action_report);
		Intent opened = shadowOf(main).getNextStartedActivity();
		ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, opened).setup();
		ReportActivity report = controller.get();
		// The report screen shows an up arrow in its action bar.
		assertTrue((report.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Opening the report screen gives Business only and "this year" as the default choices.
		assertTrue(report.businessSelectCheckbox.isChecked());
		assertFalse(report.personalSelectCheckbox.isChecked());
		assertTrue(report.thisYearButton.isChecked());

		report.personalSelectCheckbox.performClick();
		report.thisMonthButton.performClick();
		// The choices must survive a pause and resume.
		controller.pause().resume();
		assertTrue(report.personalSelectCheckbox.isChecked());
		assertTrue(report.thisMonthButton.isChecked());
		report.sendEmailButton.performClick();

		// With both purposes chosen, the file is named "All".
		List<String> lines = Files.readAllLines(app.getFileStreamPath("TraxerReport - All.csv").toPath());
		// 125 s rounds up to 3 minutes and 600 s gives 10. 12.34 mi prints as 12.3. Origin and
		// destination are empty because the trips have no place.
		assertEquals(Arrays.asList(
				"\"Category\",\"Date\",\"Time\",\"Purpose\",\"Origin\",\"Destination\",\"Duration (min)\",\"Distance (mi)\"",
				"\"Business\",\"" + thisMonth.toString("MMM dd yyyy") + "\",\"09:00 AM\",\"Sales call\",\"\",\"\",\"3\",\"12.3\"",
				"\"Personal\",\"" + thisMonth.toString("MMM dd yyyy") + "\",\"10:00 AM\",\"Sales call\",\"\",\"\",\"10\",\"12.3\""),
				lines);
		// The report is shared through a chooser wrapping ACTION_SEND. The file travels as a
		// content URI with a read grant, so another app can open it without access to the files
		// folder.
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Traxer Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(lines, IOUtils.readLines(app.getContentResolver().openInputStream(shared), StandardCharsets.UTF_8));
		// The analytics logger writes each event name to the log under this tag.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.equals("ReportGenerated")));
	}

	@Test
	public void fileIsNamedForTheChosenPurposes() {
		// The file name comes from the chosen purposes: every value gives "All", one purpose gives
		// its name, and an empty list leaves nothing between the dash and ".csv".
		assertEquals("TraxerReport - All.csv", ReportService.createReport(app, new TripReportFilter(Arrays.asList(TravelMode.values()))));
		assertEquals("TraxerReport - Business.csv", ReportService.createReport(app, new TripReportFilter(Arrays.asList(TravelMode.Business))));
		assertEquals("TraxerReport - .csv", ReportService.createReport(app, new TripReportFilter(new ArrayList<TravelMode>())));
	}

	@Test
	public void durationRoundsUpToWholeMinutes() throws IOException {
		saveTrip(TravelMode.Business, thisMonth, 120, null);
		saveTrip(TravelMode.Business, thisMonth.plusHours(1), 125, null);
		List<String> lines = Files.readAllLines(app.getFileStreamPath(
				ReportService.createReport(app, new TripReportFilter(Arrays.asList(TravelMode.Business)))).toPath());
		// 120 s is exactly 2 minutes, while 125 s rounds up to 3. Row 1 is expected to be the
		// earlier trip.
		assertTrue(lines.get(1).endsWith(",\"2\",\"12.3\""));
		assertTrue(lines.get(2).endsWith(",\"3\",\"12.3\""));
	}

	@Test
	public void rangeKeepsTripsStartingFromItsStartAndBeforeItsEnd() {
		// The four trips sit 1 ms before, at, 1 ms before the end of, and at the end of the range.
		// Only the middle two fall in [lastMonth, thisMonth).
		DateTime lastMonth = thisMonth.minusMonths(1);
		saveTrip(TravelMode.Business, lastMonth.minusMillis(1), 60, null);
		saveTrip(TravelMode.Business, lastMonth, 60, null);
		saveTrip(TravelMode.Business, thisMonth.minusMillis(1), 60, null);
		saveTrip(TravelMode.Business, thisMonth, 60, null);
		List<TripModel> trips = log.get(new TripReportFilter(Arrays.asList(TravelMode.Business), lastMonth, thisMonth));
		assertEquals(2, trips.size());
		for (TripModel trip : trips) {
			assertTrue(!trip.getStartTime().isBefore(lastMonth) && trip.getStartTime().isBefore(thisMonth));
		}
	}

	@Test
	@Config(shadows = ReportTest.QueuedGeocoder.class)
	public void failedLookUpStopsFurtherLookUps() throws IOException {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "12 Main St");
		address.setAddressLine(1, "Springfield");
		// One answer is queued, so only the first lookup finds an address and every later one
		// finds none.
		QueuedGeocoder.answers.add(Collections.singletonList(address));
		LocationModel place = new LocationModel(app, 40.0, -75.0);
		saveTrip(TravelMode.Business, thisMonth, 60, place);
		// Both trips use the same place for start and end, which could mean up to four lookups.
		saveTrip(TravelMode.Business, thisMonth.plusHours(1), 60, place);

		List<String> lines = Files.readAllLines(app.getFileStreamPath(
				ReportService.createReport(app, new TripReportFilter(Arrays.asList(TravelMode.Business)))).toPath());
		// The first lookup fills trip one's origin. The second finds nothing, and then lookups
		// stop, leaving trip one's destination and all of trip two blank.
		assertEquals(2, QueuedGeocoder.lookups);
		assertTrue(lines.get(1).contains(",\"Main St, Springfield\",\"\","));
		assertTrue(lines.get(2).contains(",\"\",\"\","));
		// The addresses are written back to the log, with "" stored where a lookup found nothing.
		assertEquals("Main St, Springfield", log.getAll().get(0).getStartLocation().getAddress());
		assertEquals("", log.getAll().get(1).getStartLocation().getAddress());
		// A place built with no address counts as unresolved and is looked up.
		assertFalse(new LocationModel(app, 40.0, -75.0, null).resolveAddress());
		// The queue is now empty, so this lookup also finds nothing and still adds to the count.
		assertEquals(3, QueuedGeocoder.lookups);
	}

	@Test
	public void toastShowsWhenNoAppTakesTheReport() {
		// Making startActivity fail when no activity resolves the intent sends the button down its
		// no-client path.
		shadowOf(app).checkActivities(true);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		report.sendEmailButton.performClick();
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each saved trip covers the given number of seconds, 12.34 mi and "Sales call", with the same
	 * place, possibly null, at both ends.
	 */
	private void saveTrip(TravelMode purpose, DateTime start, int seconds, LocationModel place) {
		TripModel trip = new TripModel(purpose, start, start.plusSeconds(seconds), 12.34);
		trip.setDescription("Sales call");
		trip.setStartLocation(place);
		trip.setEndLocation(place);
		log.save(trip);
	}

	/** The Geocoder's service: answers the queued addresses, then finds nothing. */
	@Implements(Geocoder.class)
	public static class QueuedGeocoder {
		/**
		 * Answers are taken in the order they were queued. The list and the counter are static, so
		 * they outlive a single test.
		 */
		static Deque<List<Address>> answers = new ArrayDeque<>();
		static int lookups = 0;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Counts every call, including those that find nothing.
			lookups++;
			return answers.isEmpty() ? new ArrayList<Address>() : answers.poll();
		}
	}
}
