/*
 * Drives the Settings screen against the camera's settings map. The main menu's toggles, and those
 * on the parking guard page, change the map and report the result with toasts. The misc page shows
 * values the camera reports, and the language list and dialog set the locale and restart
 * MainActivity. Static state shared between tests (Splash.currentLanguage,
 * CameraSettingsFragment.mFWVersionRet and the locale) is reset around each use so one test does
 * not start from another's leftovers. openSettings must come before reading menu rows, since it
 * waits for the camera's reply.
 */
package com.ixmemex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixmemex.www.Control.CameraSettingsFragment;
import com.ixmemex.www.Control.LanguageDialogFragment;
import com.ixmemex.www.Control.TheMiscFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends AppHarness {
	/**
	 * Row positions in the settings menu list as these tests read them; positions 0 and 4 are not
	 * used here.
	 */
	static final int PARKING_GUARD = 1, SPEAKER = 2, IMAGE_ROTATE = 3, LANGUAGE = 5, OTHER = 6;

	/**
	 * The language tests change a static field and the locale, so each test ends by putting back
	 * the default label and the US locale. The locale is only set when MainActivity has an app
	 * context to apply it to.
	 */
	@After
	public void keepTheDefaultLanguage() {
		Splash.currentLanguage = R.string.label_default;
		if (MainActivity.getAppContext() != null) {
			MainActivity.setAppLocale(Locale.US);
		}
	}

	private ListView openSettings() {
		// The field is static, so it is cleared first; otherwise the wait below could pass on a
		// reply left from an earlier opening or an earlier test.
		CameraSettingsFragment.mFWVersionRet = null;
		press(R.id.btn_settings);
		ListView menu = (ListView) activity.findViewById(R.id.lv_dvr_menu);
		// mFWVersionRet turning non-null is taken as the sign that the fragment has the camera's
		// state.
		waitFor("the camera's state", () -> CameraSettingsFragment.mFWVersionRet != null);
		return menu;
	}

	/**
	 * Reads which drawable resource the ImageView was given, which is how these tests tell
	 * toggle_checked from toggle_unchecked.
	 */
	private static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void togglesShowTheCameraStateAndSetIt() throws Exception {
		startCamera();
		// Map values are the camera's current settings, "1" for on and "0" for off. This one is
		// set before startApp so that the app first reads the speaker as off.
		camera.settings.put("Speaker Onoff", "0");
		startApp();
		ListView menu = openSettings();
		waitFor("speaker off", () -> imageOf(row(menu, SPEAKER).findViewById(R.id.iv_indicator_icon)) == R.drawable.toggle_unchecked);

		// The click goes to the indicator icon, not to the row; it must flip the camera's map
		// entry to "1" and bring the saved toast.
		row(menu, SPEAKER).findViewById(R.id.iv_indicator_icon).performClick();
		waitFor("speaker on", () -> "1".equals(camera.settings.get("Speaker Onoff")));
		waitFor("the toast", () -> "Setting saved on the camera".equals(ShadowToast.getTextOfLatestToast()));
		row(menu, IMAGE_ROTATE).findViewById(R.id.iv_indicator_icon).performClick();
		waitFor("image rotated", () -> "1".equals(camera.settings.get("Image Rotate")));

		// Once the camera is stopped, the next click gets no answer and must show the failure
		// toast. camera is set to null so the @After method does not stop it a second time.
		camera.stop();
		row(menu, SPEAKER).findViewById(R.id.iv_indicator_icon).performClick();
		waitFor("the failure toast", () -> "The camera did not take the setting".equals(ShadowToast.getTextOfLatestToast()));
		camera = null;
	}

	@Test
	public void parkingGuardSwitchAndCigarJackPower() throws Exception {
		startCamera();
		camera.settings.put("Parking Guard", "1");
		startApp();
		clickRow(openSettings(), PARKING_GUARD);
		ImageView guard = (ImageView) activity.findViewById(R.id.iv_parkingguardswitch_toggle);
		assertEquals(R.drawable.toggle_checked, imageOf(guard));

		guard.performClick();
		waitFor("guard off", () -> "0".equals(camera.settings.get("Parking Guard")));
		guard.performClick();
		waitFor("guard on", () -> "1".equals(camera.settings.get("Parking Guard")));

		// Turning on cigar-jack power must turn the guard off on the camera, show a toast and a
		// translucent layer over the page, and store a true preference.
		activity.findViewById(R.id.iv_powertype_toggle).performClick();
		waitFor("guard disabled", () -> "Parking guard disabled".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", camera.settings.get("Parking Guard"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_translucent_toplayer).getVisibility());
		assertTrue(activity.getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE).getBoolean("power by cigar jack", false));
		// With the layer up, a guard click must change nothing. The 300 ms sleep gives any
		// background request time to reach the camera before the map and the icon are checked.
		guard.performClick();
		Thread.sleep(300);
		idle();
		assertEquals("0", camera.settings.get("Parking Guard"));
		assertEquals(R.drawable.toggle_unchecked, imageOf(guard));
	}

	@Test
	public void cigarJackPowerWithoutCameraAsksForTheNetwork() {
		// With no camera, the power toggle shows the network toast, yet the translucent layer
		// still comes up.
		startApp();
		press(R.id.btn_settings);
		clickRow((ListView) activity.findViewById(R.id.lv_dvr_menu), PARKING_GUARD);
		activity.findViewById(R.id.iv_powertype_toggle).performClick();
		assertEquals(activity.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_translucent_toplayer).getVisibility());
	}

	@Test
	public void otherSettingsShowCameraInfoAndAppVersion() throws Exception {
		startCamera();
		// Set before the app starts, so the misc page reads 7 satellites from its first reply.
		camera.settings.put("GPS Satellite", "7");
		startApp();
		clickRow(openSettings(), OTHER);
		ListView misc = (ListView) activity.findViewById(R.id.lv_the_misc_menu);
		// mediaInfo is the camera's comma-separated card report; rows 3 and 4 must show its first
		// two fields.
		String[] media = camera.mediaInfo().split(",");
		assertEquals("7", text(row(misc, 1), R.id.tv_cur_misc_subitem));
		assertEquals(media[0], text(row(misc, 3), R.id.tv_cur_misc_subitem));
		assertEquals(media[1], text(row(misc, 4), R.id.tv_cur_misc_subitem));
		// Row 6 shows the version the camera reports, and row 7 the app's own version string.
		assertEquals("STANDIN-1.0", text(row(misc, 6), R.id.tv_cur_misc_subitem));
		assertEquals("V1.0.1.312L", text(row(misc, 7), R.id.tv_cur_misc_subitem));

		camera.stop();
		// The new camera serves a folder that was never created, so it reports no card. Calling
		// openSettings again clears mFWVersionRet, so the page is read fresh and both card rows
		// read "No card".
		camera = new camera.StandInCamera(new File(card, "no card"), CAMERA_IP);
		clickRow(openSettings(), OTHER);
		misc = (ListView) activity.findViewById(R.id.lv_the_misc_menu);
		assertEquals("No card", text(row(misc, 3), R.id.tv_cur_misc_subitem));
		assertEquals("No card", text(row(misc, 4), R.id.tv_cur_misc_subitem));
	}

	@Test
	public void languageSaveAppliesTheLocaleAndKeepsTheRowSelected() throws Exception {
		startCamera();
		startApp();
		clickRow(openSettings(), LANGUAGE);
		// Row 3 of the language list is traditional Chinese, as the locale asserts below confirm.
		clickRow((ListView) activity.findViewById(R.id.lv_languages_menu), 3);
		press(R.id.tv_save);

		assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
		assertEquals(Locale.TRADITIONAL_CHINESE, activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
		// Saving finishes this activity and starts a new MainActivity; the test builds that
		// activity from the started intent to follow the restart.
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		idle();
		assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
		ListView menu = openSettings();
		// The menu shows the chosen language in its own script. The language list marks row 3 with
		// the single-choice icon and keeps row 1's icon hidden.
		assertEquals("繁體中文", text(row(menu, LANGUAGE), R.id.tv_cur_subitem));
		clickRow(menu, LANGUAGE);
		ListView languages = (ListView) activity.findViewById(R.id.lv_languages_menu);
		assertEquals(View.VISIBLE, row(languages, 3).findViewById(R.id.iv_single_button).getVisibility());
		assertEquals(View.INVISIBLE, row(languages, 1).findViewById(R.id.iv_single_button).getVisibility());
	}

	/**
	 * Builds a language menu entry with three choices (default, English, traditional Chinese),
	 * with Splash.currentLanguage as the current one, and shows the dialog directly. The dismiss
	 * listener adds the chosen string id to the list. Pending transactions run before returning so
	 * that getView is ready.
	 */
	private LanguageDialogFragment showLanguageDialog(List<Integer> chosen) {
		int[] texts = {R.string.label_default, R.string.label_language_English, R.string.label_language_TChinese};
		TheMiscFragment.TheMiscSubmenu submenu = new TheMiscFragment.TheMiscSubmenu(TheMiscFragment.LANGUAGE,
				R.string.label_language, R.string.label_default, Splash.currentLanguage, texts);
		LanguageDialogFragment dialog = LanguageDialogFragment.newInstance(new TheMiscFragment.TheMiscMenu(0,
				CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language, true, 0, 0, submenu));
		dialog.setOnDialogDismissListener(chosen::add);
		dialog.show(activity.getFragmentManager(), LanguageDialogFragment.TAG);
		activity.getFragmentManager().executePendingTransactions();
		idle();
		return dialog;
	}

	@Test
	public void languageDialogOkAppliesTheCheckedLocaleAndCancelChangesNothing() throws Exception {
		startCamera();
		startApp();
		List<Integer> chosen = new ArrayList<Integer>();
		LanguageDialogFragment dialog = showLanguageDialog(chosen);
		RadioGroup items = (RadioGroup) dialog.getView().findViewById(R.id.ll_items_container);
		// The radio buttons follow the texts array, and the default is checked because
		// Splash.currentLanguage holds label_default.
		assertEquals(3, items.getChildCount());
		assertTrue(((RadioButton) items.getChildAt(0)).isChecked());

		items.getChildAt(2).performClick();
		// Cancel after picking an item must not call the listener, finish the activity or change
		// the current language.
		dialog.getView().findViewById(R.id.btn_cancel).performClick();
		idle();
		assertTrue(chosen.isEmpty());
		assertFalse(activity.isFinishing());
		assertEquals(R.string.label_default, Splash.currentLanguage);

		dialog = showLanguageDialog(chosen);
		items = (RadioGroup) dialog.getView().findViewById(R.id.ll_items_container);
		// Checking English unchecks the default. OK must then hand the English id to the listener,
		// set Locale.ENGLISH and restart MainActivity.
		items.getChildAt(1).performClick();
		assertFalse(((RadioButton) items.getChildAt(0)).isChecked());
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(List.of(R.string.label_language_English), chosen);
		assertEquals(Locale.ENGLISH, Locale.getDefault());
		assertEquals(R.string.label_language_English, Splash.currentLanguage);
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLanguageDialogTurnedWithTheScreenStillAppliesTheCheckedLocale() throws Exception {
		startCamera();
		startApp();
		showLanguageDialog(new ArrayList<Integer>());
		// The dialog is made again from saved state and found by tag with its title and three
		// items, and no listener is set on it. OK still applies the checked locale and finishes
		// the activity.
		turnScreen();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(LanguageDialogFragment.TAG);
		assertEquals(activity.getString(R.string.label_language), text(dialog.getView(), R.id.tv_title_text));
		RadioGroup items = (RadioGroup) dialog.getView().findViewById(R.id.ll_items_container);
		assertEquals(3, items.getChildCount());

		items.getChildAt(2).performClick();
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
		assertTrue(activity.isFinishing());
	}
}
