package com.velrabex.traxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.QueuedWork;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseAndPromptTest {
	private Application app;
	private SharedPreferences preferences;
	private BluetoothDevice car;

	@Before
	public void servicesOn() {
		app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		BluetoothAdapter.getDefaultAdapter().enable();
		car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(car).setName("Car");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(car)));
	}

	@Test
	public void trialShowsUpgradeThatOnlyAPaidAnswerBuys() {
		chooseCar();
		MainActivity activity = Launch.mainActivity().get();
		View upgrade = activity.findViewById(R.id.trial_upgrade_button);
		assertTrue(events().contains("TrialStart"));
		assertNull(activity.getFragmentManager().findFragmentByTag("trialExpired"));

		upgrade.performClick();
		assertEquals(LicenseState.TrialActive, license().getLicenseState());
		assertEquals(View.VISIBLE, upgrade.getVisibility());

		((TraxerApplication) app).getBillingHelper().setAnswerPaid(true);
		upgrade.performClick();
		assertEquals(LicenseState.Purchased, license().getLicenseState());
		assertEquals(View.GONE, upgrade.getVisibility());
		assertTrue(events().contains("AppPurchasedFromBanner"));

		activity.findViewById(R.id.distance_text).performLongClick();
		assertEquals("Un-purchasing app...", ShadowToast.getTextOfLatestToast());
		assertEquals(LicenseState.TrialActive, license().getLicenseState());
		assertEquals(View.VISIBLE, upgrade.getVisibility());
	}

	@Test
	public void trialLastsExactlySevenDaysAndPurchaseOutlastsIt() {
		final DateTime[] now = {new DateTime(2026, 1, 1, 12, 0)};
		TimeService clock = new TimeService() {
			@Override
			public DateTime getCurrentDateTime() {
				return now[0];
			}
		};
		LicenseService license = new LicenseService(app, new LicenseModel(preferences), clock);
		now[0] = now[0].plusDays(7);
		assertEquals(LicenseState.TrialActive, license.getLicenseState());
		now[0] = now[0].plusMillis(1);
		assertEquals(LicenseState.TrialExpired, license.getLicenseState());
		assertEquals(LicenseState.TrialExpired, new LicenseModel(preferences).getState());

		license.setPurchased();
		now[0] = now[0].plusYears(1);
		assertEquals(LicenseState.Purchased, license.getLicenseState());
	}

	@Test
	@Config(shadows = LicenseAndPromptTest.StartingAdapter.class)
	public void checksRunInOrderBetaGpsBluetoothDevice() {
		preferences.edit().putBoolean("KEY_PREF_ORIGINAL_BETA_USER", true).commit();
		expireTrial();
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		BluetoothAdapter.getDefaultAdapter().disable();
		MainActivity activity = Launch.mainActivity().get();

		clickButton(activity, "betaUpgrade");
		assertTrue(events().contains("BetaUserUpgraded"));
		assertEquals(LicenseState.Purchased, license().getLicenseState());
		clickButton(activity, "enableGps");
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		clickButton(activity, "enableBluetooth");
		// The checks wait, without holding the UI thread, until the adapter reports that it is on;
		// a start that fails shows the prompt again.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		adapterReports(BluetoothAdapter.STATE_OFF);
		clickButton(activity, "enableBluetooth");
		adapterReports(BluetoothAdapter.STATE_ON);
		Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothDeviceSelectDialogLauncher.class.getName(), select.getComponent().getClassName());

		// The device dialog lists the paired devices; OK saves and relays the choice.
		List<String> relayed = new ArrayList<>();
		((TraxerApplication) app).registerDeviceConfigurationListener((device, on) -> relayed.add(device + on));
		Activity launcher = Robolectric.buildActivity(BluetoothDeviceSelectDialogLauncher.class, select).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.device_select_list)).setItemChecked(0, true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singleton("Car"), preferences.getStringSet("KEY_PREF_BLUETOOTH_DEVICES", null));
		assertEquals(Arrays.asList("Cartrue"), relayed);
		assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
		shadowOf(activity).receiveResult(select, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNull(activity.getFragmentManager().findFragmentByTag("betaUpgrade"));
	}

	@Test
	public void expiredTrialDialogShowsAgainAfterUnpaidUpgradeAndExitShutsDown() {
		expireTrial();
		MainActivity activity = Launch.mainActivity().get();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("trialExpired"));
		// No device is chosen, but the expired trial stops the checks before the device selection.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		activity.findViewById(R.id.distance_text).performLongClick();
		assertEquals(LicenseState.TrialExpired, license().getLicenseState());

		DialogFragment first = clickButton(activity, "trialExpired");
		DialogFragment again = (DialogFragment) activity.getFragmentManager().findFragmentByTag("trialExpired");
		assertTrue(again != null && again != first);
		assertEquals(LicenseState.TrialExpired, license().getLicenseState());

		((AlertDialog) again.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events().containsAll(Arrays.asList("TrialExpiredAppExit", "AppExit")));
		assertTrue(activity.isFinishing());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void cancellingDeviceSelectionShutsDown() {
		MainActivity activity = Launch.mainActivity().get();
		Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothDeviceSelectDialogLauncher.class.getName(), select.getComponent().getClassName());
		shadowOf(activity).receiveResult(select, Activity.RESULT_CANCELED, null);
		assertTrue(events().contains("AppExit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsRelayAndSaveDeviceChangesAndHoldNotificationSwitches() throws Exception {
		chooseCar();
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(headset).setName("Headset");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(car, headset)));
		Launch.mainActivity();
		Launch.connect("Car", BluetoothAdapter.STATE_CONNECTED);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Open the device choice from the settings list, tick Headset, untick Car, press OK.
		MultiSelectListPreference devices = (MultiSelectListPreference) settings.findPreference("KEY_PREF_BLUETOOTH_DEVICES");
		settings.getListView().performItemClick(null, devices.getOrder(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) devices.getDialog();
		List<CharSequence> entries = Arrays.asList(devices.getEntries());
		dialog.getListView().performItemClick(null, entries.indexOf("Headset"), 0);
		dialog.getListView().performItemClick(null, entries.indexOf("Car"), 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The monitor stopped the Car trip and now runs one for Headset, and the new choice is on disk.
		assertEquals(1, ((TraxerApplication) app).getTripLog().getCount());
		Launch.connect("Headset", BluetoothAdapter.STATE_CONNECTED);
		Launch.connect("Headset", BluetoothAdapter.STATE_DISCONNECTED);
		assertEquals(2, ((TraxerApplication) app).getTripLog().getCount());
		QueuedWork.waitToFinish();
		File stored = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
		String saved = new String(Files.readAllBytes(stored.toPath()), "UTF-8");
		assertTrue(saved, saved.contains(">Headset<") && !saved.contains(">Car<"));

		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("KEY_PREF_ENABLE_NOTIFICATION_SOUND");
		assertTrue(sound.isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("KEY_PREF_ENABLE_NOTIFICATION_VIBRATE")).isChecked());
		sound.setChecked(false);
		StatusNotification notification = new StatusNotification(app);
		notification.setPersonalMode();
		assertEquals(Notification.DEFAULT_VIBRATE, notification.getNotification().defaults);
	}

	private void chooseCar() {
		preferences.edit().putStringSet("KEY_PREF_BLUETOOTH_DEVICES", new HashSet<>(Collections.singleton("Car"))).commit();
	}

	private void expireTrial() {
		preferences.edit().putString("KEY_PREF_LICENSE_STATE", "TrialActive")
				.putString("KEY_PREF_TRIAL_PERIOD_START", new DateTime().minusDays(8).toString()).commit();
	}

	private LicenseService license() {
		return ((TraxerApplication) app).getLicenseService();
	}

	/** An adapter that is still starting when enable() returns, as a device's is. */
	@Implements(BluetoothAdapter.class)
	public static class StartingAdapter extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			setState(BluetoothAdapter.STATE_TURNING_ON);
			return true;
		}
	}

	private void adapterReports(int state) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DialogFragment clickButton(Activity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	private static List<String> events() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
			events.add(item.msg);
		}
		return events;
	}
}
