package com.ixmemex.www;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import camera.StandInCamera;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part: the stand-in camera on a loopback address, the Wi-Fi network that names it
 * as gateway, and the app started from Splash as a user starts it.
 */
public abstract class AppHarness {
	protected static final String CAMERA_IP = "127.0.0.1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected StandInCamera camera;
	protected File card;
	protected MainActivity activity;
	protected ActivityController<MainActivity> app;

	/**
	 * The camera serves a card holding these files ("Normal/a.mov" and so on), and the phone is on
	 * its Wi-Fi network at -60 dBm, 54 Mbps.
	 */
	protected void startCamera(String... files) throws IOException {
		card = tmp.newFolder("card");
		for (String name : files) {
			File f = new File(card, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), ("data of " + name).getBytes());
		}
		camera = new StandInCamera(card, CAMERA_IP);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setRssi(-60);
		shadowOf(info).setLinkSpeed(54);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@After
	public void stopCamera() throws IOException {
		if (camera != null) {
			camera.stop();
		}
	}

	protected MainActivity startApp() {
		Intent next = shadowOf(Robolectric.buildActivity(Splash.class).setup().get()).getNextStartedActivity();
		app = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = app.get();
		idle();
		return activity;
	}

	/** The screen turns: the activity is made again from its saved state, with its fragments. */
	protected void turnScreen() {
		activity = app.recreate().get();
		activity.getFragmentManager().executePendingTransactions();
		idle();
	}

	protected void press(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Runs what is due on the main thread, and lets a frame pass so lists lay out their rows. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Waits up to 10 s for the app's background work, running what it posts back. */
	protected static void waitFor(String what, BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The row that the list shows at position, once the list has it. */
	protected static View row(ListView list, int position) {
		waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** Taps an item of the file popup that is showing; a dialog it opens is then on screen. */
	protected void choosePopupItem(int item) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickRow((ListView) popup.getContentView().findViewById(R.id.lv_popwin_items), item);
		activity.getFragmentManager().executePendingTransactions();
		idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
