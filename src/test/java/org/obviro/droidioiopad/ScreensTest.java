/*
 * Drives the app's activities through Robolectric controllers and checks what each user action
 * leaves behind. For the main menu, that is the intent each button starts. For the settings
 * screens, it is the values in SharedPreferences, the field contents after Reset, and whether the
 * screen is finishing. Small helpers find views by id and type, click or read. Every test reads
 * preferences only after the activity that wrote them has been paused, stopped and destroyed, and
 * a new activity built afterwards sees the saved state.
 */
package org.obviro.droidioiopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.utils.ObviRoComponentsUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main menu and the screens it opens, each started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * MENU_BUTTONS and MENU_TARGETS are parallel arrays: the button at index i must open the class
	 * at index i. The two arrays must keep the same length.
	 */
	private static final int[] MENU_BUTTONS = {R.id.btnOpenDroid, R.id.btnOpenDroidController,
			R.id.btnGamePadSettings, R.id.btnPwmSettings, R.id.btnSocketSettings, R.id.btnCameraControlHelp};
	private static final Class<?>[] MENU_TARGETS = {CameraDroidActivity.class, CameraDroidControllerActivity.class,
			GamePadSettingsActivity.class, PinsSettingsActivity.class, SocketSettingsActivity.class,
			ObviRoHelpActivity.class};

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * performClick returns true only when a click listener handled the click, so a button with no
	 * handler fails here.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** performClick on a radio button checks it (it reports false: no click listener). */
	private static void pick(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	/** Every menu button (android:onClick) opens its screen. */
	@Test
	public void mainMenuOpensEachScreen() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			// the permissions are asked at start (request code 1)
			assertEquals(1, shadowOf(c.get()).getLastRequestedPermission().requestCode);
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
					shadowOf(c.get()).getNextStartedActivity().getAction());
			for (int i = 0; i < MENU_BUTTONS.length; i++) {
				click(c.get(), MENU_BUTTONS[i]);
				assertEquals(MENU_TARGETS[i].getName(),
						shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
			}
			// An empty queue after the loop shows that each click started exactly one activity.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		} finally {
			// The finally block tears the activity down even when an assertion fails.
			c.pause().stop().destroy();
		}
	}

	/** Save stores the four settings and closes; Reset drops unsaved edits. */
	@Test
	public void socketSettingsSaveAndReset() {
		ActivityController<SocketSettingsActivity> c = Robolectric.buildActivity(SocketSettingsActivity.class).setup();
		Activity a = c.get();
		// 8085 is the port shown before anything is saved.
		assertEquals("8085", text(a, R.id.fldSocketSettingsServerPort));
		type(a, R.id.fldSocketSettingsServerHost, "localhost");
		// With the server port left empty, the save below is refused and the screen stays open.
		type(a, R.id.fldSocketSettingsServerPort, "");
		click(a, R.id.btnObviRoSaveSettings);
		assertFalse(a.isFinishing());
		type(a, R.id.fldSocketSettingsServerPort, "18085");
		type(a, R.id.fldSocketSettingsBinaryPort, "18086");
		type(a, R.id.fldSocketSettingsDeviceHost, "127.0.0.1");
		click(a, R.id.btnObviRoSaveSettings);
		// A finishing activity shows that the second save was accepted and closed the screen.
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();

		// The ports come back as ints and the hosts as strings. For example, the typed text
		// "18085" reads back with getInt as 18085.
		SharedPreferences sp = a.getSharedPreferences(DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		assertEquals("localhost", sp.getString(DroidIoIoBinaryViewer.KEY_SERVER_HOST, null));
		assertEquals(18085, sp.getInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT, 0));
		assertEquals(18086, sp.getInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT, 0));
		assertEquals("127.0.0.1", sp.getString(DroidIoIoBinaryViewer.KEY_DEVICE_HOST, null));

		// A new activity loads the saved values. Reset then puts back "localhost" and "18086" in
		// place of the unsaved "edited" and "1", rather than restoring the start-up defaults.
		c = Robolectric.buildActivity(SocketSettingsActivity.class).setup();
		a = c.get();
		type(a, R.id.fldSocketSettingsServerHost, "edited");
		type(a, R.id.fldSocketSettingsBinaryPort, "1");
		click(a, R.id.btnObviRoResetSettings);
		assertFalse(a.isFinishing());
		assertEquals("localhost", text(a, R.id.fldSocketSettingsServerHost));
		assertEquals("18085", text(a, R.id.fldSocketSettingsServerPort));
		assertEquals("18086", text(a, R.id.fldSocketSettingsBinaryPort));
		assertEquals("127.0.0.1", text(a, R.id.fldSocketSettingsDeviceHost));
		c.pause().stop().destroy();
	}

	/** Save stores presets, switches and the default switch and closes; Reset reloads them. */
	@Test
	public void gamePadSettingsSaveAndReset() {
		ActivityController<GamePadSettingsActivity> c = Robolectric.buildActivity(GamePadSettingsActivity.class).setup();
		Activity a = c.get();
		// S1 is the checked default switch before anything is saved.
		assertTrue(checked(a, R.id.rbGamePadSettingsSwitchDefaultS1));
		type(a, R.id.fldGamePadSettingsL1T, "0.5");
		type(a, R.id.fldGamePadSettingsR1E, "-0.25");
		type(a, R.id.fldGamePadSettingsS2Label, "Gear");
		type(a, R.id.fldGamePadSettingsS2Position, "0.75");
		pick(a, R.id.rbGamePadSettingsSwitchDefaultS3);
		click(a, R.id.btnObviRoSaveSettings);
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();

		SharedPreferences btns = a.getSharedPreferences(a.getString(R.string.spf_gamepad_btns_settings), Context.MODE_PRIVATE);
		SharedPreferences sws = a.getSharedPreferences(a.getString(R.string.spf_gamepad_switch_settings), Context.MODE_PRIVATE);
		// The fallback value 9f is never a stored value, so a result other than 9f shows the key
		// was written.
		assertEquals(0.5f, btns.getFloat(ObviRoGamePadSettings.KEY_L1_THROTTLE, 9f), 0f);
		assertEquals(-0.25f, btns.getFloat(ObviRoGamePadSettings.KEY_R1_ELEVATOR, 9f), 0f);
		// R1 throttle was never typed, yet it is stored as 0: a save writes every preset, not only
		// the edited ones.
		assertEquals(0f, btns.getFloat(ObviRoGamePadSettings.KEY_R1_THROTTLE, 9f), 0f);
		assertEquals("Gear", sws.getString(ObviRoGamePadSettings.KEY_S2_LABEL, null));
		// The untouched S1 label is saved as "SW".
		assertEquals("SW", sws.getString(ObviRoGamePadSettings.KEY_S1_LABEL, null));
		assertEquals(0.75f, sws.getFloat(ObviRoGamePadSettings.KEY_S2_POSITION, 9f), 0f);
		// The default switch is stored as the text of the KEY_S3 constant.
		assertEquals(ObviRoGamePadSettings.KEY_S3, sws.getString(ObviRoGamePadSettings.KEY_DEFAULT_SWITCH, null));

		// reopened: the default switch comes back; Reset drops the unsaved edits
		c = Robolectric.buildActivity(GamePadSettingsActivity.class).setup();
		a = c.get();
		assertTrue(checked(a, R.id.rbGamePadSettingsSwitchDefaultS3));
		type(a, R.id.fldGamePadSettingsL1T, "1.0");
		type(a, R.id.fldGamePadSettingsS2Label, "edited");
		pick(a, R.id.rbGamePadSettingsSwitchDefaultS4);
		click(a, R.id.btnObviRoResetSettings);
		assertFalse(a.isFinishing());
		// The stored 0.5f is shown again as the text "0.5" after Reset.
		assertEquals("0.5", text(a, R.id.fldGamePadSettingsL1T));
		assertEquals("-0.25", text(a, R.id.fldGamePadSettingsR1E));
		assertEquals("Gear", text(a, R.id.fldGamePadSettingsS2Label));
		assertEquals("0.75", text(a, R.id.fldGamePadSettingsS2Position));
		assertTrue(checked(a, R.id.rbGamePadSettingsSwitchDefaultS3));
		assertFalse(checked(a, R.id.rbGamePadSettingsSwitchDefaultS4));
		c.pause().stop().destroy();
	}

	/** A field that is no number saves nothing and keeps the screen open; a second settings view leaves the first its fields. */
	@Test
	public void gamePadSettingsSavesAllOrNothingFromItsOwnFields() {
		ActivityController<GamePadSettingsActivity> c = Robolectric.buildActivity(GamePadSettingsActivity.class).setup();
		Activity a = c.get();
		SharedPreferences btns = a.getSharedPreferences(a.getString(R.string.spf_gamepad_btns_settings), Context.MODE_PRIVATE);
		type(a, R.id.fldGamePadSettingsL1T, "0.5");
		// An empty S4 position is not a number. Save then refuses everything, including the valid
		// L1 value, which is why that key is absent below.
		type(a, R.id.fldGamePadSettingsS4Position, "");
		click(a, R.id.btnObviRoSaveSettings);
		assertFalse(a.isFinishing());
		assertFalse(btns.contains(ObviRoGamePadSettings.KEY_L1_THROTTLE));

		// This second instance is created with the same activity but is never added to the layout.
		// The view found by id below is still the one inflated with the screen.
		new ObviRoGamePadSettings(a, null);
		type(a, R.id.fldGamePadSettingsS4Position, "1");
		((ObviRoGamePadSettings) a.findViewById(R.id.obviRoGamePadSettings)).saveGamePadSettings();
		assertEquals(0.5f, btns.getFloat(ObviRoGamePadSettings.KEY_L1_THROTTLE, 9f), 0f);
		c.pause().stop().destroy();
	}

	private static ListView pins(Activity a) {
		return (ListView) a.findViewById(R.id.lvPinsSettingsPinsList);
	}

	/**
	 * The pin takes whichever control-type radio buttons are checked at the time of the click.
	 */
	private static void addPin(Activity a, String pin, String maxPwm) {
		type(a, R.id.fldPinsSettingsPinNumber, pin);
		type(a, R.id.fldPinsSettingsMaxPwm, maxPwm);
		click(a, R.id.btnPinsSettingsPinAdd);
	}

	/** Clicks the list row of that pin, as the user selects it. */
	private static void selectPin(Activity a, int pin) {
		// Scans the adapter for the row of that pin. getView builds a fresh row only to pass to
		// performItemClick, with the position used as the id. If no row matches, the test fails
		// with an AssertionError.
		ListView lv = pins(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((PWMPinItem) lv.getAdapter().getItem(i)).getPinNumber() == pin) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no row for pin " + pin);
	}

	/** Add/replace, remove, save as the droid reads it. */
	@Test
	public void pinsSettingsAddRemoveSave() {
		ActivityController<PinsSettingsActivity> c = Robolectric.buildActivity(PinsSettingsActivity.class).setup();
		Activity a = c.get();
		assertEquals(0, pins(a).getCount());
		// An empty pin number adds no row.
		addPin(a, "", "2000.0");
		assertEquals(0, pins(a).getCount());
		pick(a, R.id.rbPinsSettingsThrottlePinDirPos);
		// Adding pin 3 twice replaces the first entry, so the count stays at 1 and the saved
		// maximum is 1800.
		addPin(a, "3", "2000.0");
		addPin(a, "3", "1800.0");
		assertEquals(1, pins(a).getCount());
		// The radio choices carry over between adds: pin 4 gets no throttle and a negative rudder,
		// while pin 3 keeps the positive throttle it was added with.
		pick(a, R.id.rbPinsSettingsThrottleNa);
		pick(a, R.id.rbPinsSettingsRudderPinDirNeg);
		addPin(a, "4", "2000.0");
		assertEquals(2, pins(a).getCount());
		// Remove with no row selected leaves both pins in place.
		click(a, R.id.btnPinsSettingsPinRemove);
		assertEquals(2, pins(a).getCount());
		selectPin(a, 4);
		// Selecting a row copies its pin number back into the form.
		assertEquals("4", text(a, R.id.fldPinsSettingsPinNumber));
		click(a, R.id.btnPinsSettingsPinRemove);
		assertEquals(1, pins(a).getCount());
		click(a, R.id.btnObviRoSaveSettings);
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();

		SharedPreferences index = a.getSharedPreferences(a.getString(R.string.spf_pins_settings), Context.MODE_PRIVATE);
		// The index file holds one entry per saved pin.
		assertEquals(1, index.getAll().size());
		SparseArray<PWMPinItem> saved = ObviRoIOIOFlightUtils.getPwmPinItems(a);
		assertEquals(1, saved.size());
		PWMPinItem pin3 = saved.get(3);
		assertEquals(1800f, pin3.getPinMaxPwm(), 0f);
		// The minimum of 1000 and the frequency of 50 were never typed, so they are the values a
		// new pin gets.
		assertEquals(1000f, pin3.getPinMinPwm(), 0f);
		assertEquals(50, (int) pin3.getPinFrequency());
		assertEquals(1, (int) pin3.getControlTypes().get("T"));
		// Pin 3's rudder is 0 because the negative rudder was chosen only after pin 3 was added.
		assertEquals(0, (int) pin3.getControlTypes().get("R"));
		assertEquals(a.getString(R.string.dflt_pin_output_method_pwm), pin3.getPinOutputMethod());
	}

	/** Export to downloads enables import; the backup and the 4W / Full presets import. */
	@Test
	public void pinsSettingsExportAndImports() {
		ActivityController<PinsSettingsActivity> c = Robolectric.buildActivity(PinsSettingsActivity.class).setup();
		Activity a = c.get();
		String folder = a.getString(R.string.applicaiton_folder);
		String index = a.getString(R.string.spf_pins_settings);
		try {
			assertFalse(a.findViewById(R.id.btnPinsSettingsImp).isEnabled());
			addPin(a, "9", "1900.0");
			click(a, R.id.btnPinsSettingsExp);
			assertTrue(a.findViewById(R.id.btnPinsSettingsImp).isEnabled());
			// Export writes the index file plus one file per pin, named by the index name followed
			// by the pin number (here "9").
			assertTrue(ObviRoComponentsUtils.getOutputDownloadsFile(folder, index).isFile());
			assertTrue(ObviRoComponentsUtils.getOutputDownloadsFile(folder, index + "9").isFile());

			// Importing the 4W preset replaces the list with four pins. getPwmPinItems reads those
			// same four back, so the import is stored at once.
			click(a, R.id.btn4wSettingsImp);
			assertEquals(4, pins(a).getCount());
			SparseArray<PWMPinItem> w4 = ObviRoIOIOFlightUtils.getPwmPinItems(a);
			assertEquals(4, w4.size());
			assertEquals(1, (int) w4.get(3).getControlTypes().get("R"));
			assertEquals(-1, (int) w4.get(6).getControlTypes().get("R"));

			// Importing the backup restores the single exported pin 9 with its maximum of 1900.
			click(a, R.id.btnPinsSettingsImp);
			assertEquals(1, pins(a).getCount());
			SparseArray<PWMPinItem> bkp = ObviRoIOIOFlightUtils.getPwmPinItems(a);
			assertEquals(1, bkp.size());
			assertEquals(1900f, bkp.get(9).getPinMaxPwm(), 0f);

			click(a, R.id.btnFullSettingsImp);
			assertEquals(5, pins(a).getCount());
			SparseArray<PWMPinItem> full = ObviRoIOIOFlightUtils.getPwmPinItems(a);
			assertEquals(5, full.size());
			assertEquals(1, (int) full.get(7).getControlTypes().get("A"));
		} finally {
			c.pause().stop().destroy();
		}
	}

	/** The help screen loads the bundled page, which exists. */
	@Test
	public void helpLoadsBundledPage() throws Exception {
		ActivityController<ObviRoHelpActivity> c = Robolectric.buildActivity(ObviRoHelpActivity.class).setup();
		try {
			WebView wv = (WebView) c.get().findViewById(R.id.wvIOIOFlightHelp);
			// The WebView is given the page's asset URL, and the asset is then opened directly to
			// show that the page is present.
			assertEquals("file:///android_asset/ObviRoHelp/app_description.html", shadowOf(wv).getLastLoadedUrl());
			try (InputStream in = c.get().getAssets().open("ObviRoHelp/app_description.html");
					Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				assertTrue(s.next().contains("<html"));
			}
		} finally {
			c.pause().stop().destroy();
		}
	}
}
