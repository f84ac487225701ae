/*
 * Opens Live view with the camera running. It checks that the player gets the camera's RTSP
 * address, and that the app keeps sending the report the test calls REPORT_60 and shows the Wi-Fi
 * shadow's -60 dBm and 54 Mbps. The QOS button must stop and restart those reports, and leaving
 * Live view must end the player and all traffic. ShadowMediaPlayer hooks record each data source
 * and player made.
 */
package com.ixmemex.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends AppHarness {
	static final byte[] REPORT_60 = {0, 0, 4, 0, 60, 0, 0, 0};

	/**
	 * camera.received is filled from the camera's own thread, so it is read under its lock; the
	 * result counts messages equal to bytes in full.
	 */
	private long count(byte[] bytes) {
		synchronized (camera.received) {
			return camera.received.stream().filter(b -> Arrays.equals(b, bytes)).count();
		}
	}

	@Test
	public void playsTheCameraStreamReportsRssiAndSwitchesQos() throws Exception {
		startCamera();
		List<DataSource> sources = new ArrayList<DataSource>();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Called when a player gets a data source; it records the source so the test can check the
		// address.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			return new ShadowMediaPlayer.MediaInfo(0, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		startApp();
		press(R.id.btn_live_view);
		waitFor("the player", () -> !sources.isEmpty());
		assertEquals(DataSource.toDataSource("rtsp://" + CAMERA_IP + "/720P_1M"), sources.get(0));
		waitFor("an RSSI report", () -> count(REPORT_60) > 0);
		TextView rssi = (TextView) activity.findViewById(R.id.rssi_text);
		waitFor("the RSSI text", () -> rssi.getText().toString().equals("RSSI:60,Link_SPEED:54"));
		// The label keeps the cycle's average even when the main thread runs it as the next cycle sums.
		long sent = count(REPORT_60);
		for (int i = 0; i < 400 && count(REPORT_60) == sent; i++) {
			Thread.sleep(5);
		}
		Thread.sleep(400);
		idle();
		assertEquals("RSSI:60,Link_SPEED:54", rssi.getText().toString());

		Button qos = (Button) activity.findViewById(R.id.qos_button);
		qos.performClick();
		waitFor("QOS disable", () -> count(new byte[] {3, 0}) == 1);
		long reports = count(REPORT_60);
		// With QOS off, no new report may arrive within 2.2 s.
		Thread.sleep(2200);
		assertEquals(reports, count(REPORT_60));

		assertEquals("Enable QOS", qos.getText().toString());
		qos.performClick();
		waitFor("QOS enable", () -> count(new byte[] {4, 0}) == 1);
		waitFor("reports again", () -> count(REPORT_60) > reports);
		// Enabling sends its message once, and the disable message is not repeated.
		assertEquals(1, count(new byte[] {3, 0}));

		press(R.id.btn_settings);
		// Pressing Settings leaves Live view, so the last player must be in END. After 300 ms for
		// messages already under way, nothing more may reach the camera in 1.5 s.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
		Thread.sleep(300);
		long last = camera.received.size();
		Thread.sleep(1500);
		assertEquals(last, camera.received.size());
	}
}
