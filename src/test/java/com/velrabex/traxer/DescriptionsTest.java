package com.velrabex.traxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DescriptionsTest {
	private Application app;
	private TripDescriptionsModel model;

	@Before
	public void openModel() {
		app = RuntimeEnvironment.getApplication();
		model = new TripDescriptionsModel(app);
	}

	@Test
	public void editedDescriptionsShowInTheTripScreenSpinner() {
		ActivityController<MainActivity> main = Launch.mainActivity();
		Spinner spinner = (Spinner) main.get().findViewById(R.id.travel_purpose_select);
		assertEquals(Arrays.asList("House showing", "Sales call"), items(spinner));

		main.get().findViewById(R.id.travel_purpose_config).performClick();
		Intent edit = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		TripDescriptionsConfigActivity config = Robolectric.buildActivity(TripDescriptionsConfigActivity.class, edit).setup().get();
		deleteRow(config, 0);
		type(config, "Open house").onEditorAction(EditorInfo.IME_ACTION_DONE);
		type(config, "Inspection").onEditorAction(EditorInfo.IME_ACTION_DONE);
		config.findViewById(R.id.travel_description_config_okay_button).performClick();
		assertTrue(config.isFinishing());
		main.resume();

		assertEquals(Arrays.asList("Sales call", "Open house", "Inspection"), items(spinner));
		assertEquals("Inspection", spinner.getSelectedItem());
	}

	@Test
	public void selectionFallsBackToFirstEntryThenToEmpty() {
		model.getDescriptionList();
		model.setSelectedItem("House showing");
		TripDescriptionsConfigActivity config = Robolectric.buildActivity(TripDescriptionsConfigActivity.class).setup().get();
		deleteRow(config, 0);
		config.findViewById(R.id.travel_description_config_okay_button).performClick();
		assertEquals("Sales call", model.getSelectedItem());

		config = Robolectric.buildActivity(TripDescriptionsConfigActivity.class).setup().get();
		deleteRow(config, 0);
		config.findViewById(R.id.travel_description_config_okay_button).performClick();
		assertEquals(new ArrayList<String>(), model.getDescriptionList());
		assertEquals("", model.getSelectedItem());
	}

	@Test
	public void cancelDiscardsChangesAndEmptyInputIsIgnored() {
		TripDescriptionsConfigActivity config = Robolectric.buildActivity(TripDescriptionsConfigActivity.class).setup().get();
		type(config, "").onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(2, ((ListView) config.findViewById(R.id.travel_purpose_config_list)).getCount());
		type(config, "Open house").onEditorAction(EditorInfo.IME_ACTION_DONE);
		deleteRow(config, 0);
		config.findViewById(R.id.travel_description_config_cancel_button).performClick();
		assertEquals(Arrays.asList("House showing", "Sales call"), model.getDescriptionList());
	}

	@Test
	public void listIsKeptForANewModel() {
		model.setDescriptionsList(new ArrayList<>(Arrays.asList("Site visit", "Bank")));
		assertEquals(Arrays.asList("Site visit", "Bank"), new TripDescriptionsModel(app).getDescriptionList());
	}

	@Test
	public void providerAnswersNewestFirstAndRefusesTripById() {
		TripLogDatabase log = ((TraxerApplication) app).getTripLog();
		DateTime start = new DateTime(2026, 5, 1, 9, 0);
		log.save(new TripModel(TravelMode.Business, start, start.plusMinutes(5), 1));
		log.save(new TripModel(TravelMode.Personal, start.plusDays(1), start.plusDays(1).plusMinutes(5), 2));

		Cursor cursor = app.getContentResolver().query(TripLogProvider.URI_TRIP_LOG, null, null, null, null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Personal", cursor.getString(cursor.getColumnIndex("purpose")));
		cursor.close();
		try {
			app.getContentResolver().query(Uri.parse(TripLogProvider.TRIP_BASE + "1"), null, null, null, null);
			throw new AssertionError("trip by id answered");
		} catch (UnsupportedOperationException expected) {
		}
	}

	private static List<Object> items(Spinner spinner) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i));
		}
		return items;
	}

	private static EditText type(TripDescriptionsConfigActivity config, String text) {
		EditText name = (EditText) config.findViewById(R.id.travel_description_config_new_name);
		name.setText(text);
		return name;
	}

	private static void deleteRow(TripDescriptionsConfigActivity config, int position) {
		ListView list = (ListView) config.findViewById(R.id.travel_purpose_config_list);
		list.getAdapter().getView(position, null, list).findViewById(R.id.trip_description_item_delete).performClick();
	}
}
