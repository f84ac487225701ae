/*
 * Checks the first screen the app shows after Splash. When the camera's Wi-Fi network is present,
 * the main screen has a title bar, four buttons and an empty fragment container, and no dialog.
 * When it is absent, a No Connection ConfirmDialog shows, is made again when the screen turns, and
 * closes on OK.
 */
package com.ixmemex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixmemex.www.Viewer.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness {

	@Test
	public void splashOpensMainActivityWithTitleBarAndFourButtons() throws Exception {
		// Unlike the next test, this sets up the camera and the Wi-Fi network whose gateway is its
		// address, so no ConfirmDialog is expected at the end.
		startCamera();
		startApp();

		View titleBar = activity.findViewById(MainActivity.title_container);
		assertNotNull(titleBar.findViewById(R.id.iv_back));
		assertEquals("Dash Cam", ((TextView) titleBar.findViewById(R.id.tv_title)).getText().toString());
		// Save sits in the shared title bar but is hidden on the main screen; the language test
		// later presses it on the language list.
		assertEquals(View.INVISIBLE, titleBar.findViewById(R.id.tv_save).getVisibility());
		assertEquals("Live view", ((Button) activity.findViewById(R.id.btn_live_view)).getText().toString());
		assertEquals("Device files", ((Button) activity.findViewById(R.id.btn_device_files)).getText().toString());
		assertEquals("Local files", ((Button) activity.findViewById(R.id.btn_local_files)).getText().toString());
		assertEquals("Settings", ((Button) activity.findViewById(R.id.btn_settings)).getText().toString());
		// No fragment is placed until one of the four buttons is pressed.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
		assertNull(activity.getFragmentManager().findFragmentByTag(ConfirmDialog.TAG));
	}

	@Test
	public void withoutCameraNetworkNoConnectionDialogShowsAndOkDismissesIt() {
		// No startCamera here, so the harness never gives the Wi-Fi shadow a gateway or
		// connection, and the app finds no camera.
		startApp();

		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
		assertTrue(dialog.getDialog().isShowing());
		View content = dialog.getView();
		assertEquals("No Connection", ((TextView) content.findViewById(R.id.tv_title_text)).getText().toString());
		assertEquals(activity.getString(R.string.please_check_network),
				((TextView) content.findViewById(R.id.tv_message)).getText().toString());

		// Turned while it shows, the dialog is made again with its title and message.
		turnScreen();
		// Every fragment restored after the turn must show the same title and message, not only
		// the one found by tag.
		assertFalse(activity.getFragmentManager().getFragments().isEmpty());
		for (Fragment shown : activity.getFragmentManager().getFragments()) {
			assertEquals("No Connection", text(shown.getView(), R.id.tv_title_text));
			assertEquals(activity.getString(R.string.please_check_network), text(shown.getView(), R.id.tv_message));
		}
		// The dialog is looked up again because the turn made a new fragment, and the old
		// reference belongs to the destroyed activity.
		dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
		content = dialog.getView();
		content.findViewById(R.id.ll_btn_ok).performClick();
		idle();
		// getDialog can be null once the fragment is dismissed, so a null dialog and a dialog that
		// is not showing both count as closed.
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
	}
}
