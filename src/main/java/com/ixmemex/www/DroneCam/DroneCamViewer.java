/*
 * Shows a live RTSP stream from the camera. While the fragment is resumed, a background loop
 * samples the phone's Wi-Fi signal and link speed, shows their averages, and reports the signal to
 * the camera over TCP port 10505. onResume starts the poll thread and the player; onPause clears
 * the run flag, interrupts the thread, waits 200 ms, then releases the player. The QOS button and
 * the poll thread share qos_enable: a click only records a request, and the poll thread sends the
 * matching command, then reports signal values only while QOS is on.
 */
package com.ixmemex.www.DroneCam;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.R;
import com.ixmemex.www.VideoView.VideoViewer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class DroneCamViewer extends Fragment {

	private String TAG = "DroneCamViewer";

	private VideoViewer	mVideoView;
	
	/**
	 * The URL is built when the fragment object is created, so the camera IP in effect at that
	 * moment is used for every later play call.
	 */
	private String mMediaUrl = "rtsp://" + CameraCommand.getCameraIp() + "/720P_1M";
	
	private Button QOS_button;
	private TextView RSSI_VIEW;
	private FrameLayout	mSurfaceFrame;
	
	private Thread rssi_thread;
	private int rate_ctrl_enable;
	// bit 0x10 marks a pending QOS change, bit 0x1 holds the requested state
	private int qos_enable=1;
	private int total_rssi_value;
	private int total_link_speed;
	private WifiInfo info;
    private WifiManager wifi;
	private Socket rate_socket;
	private OutputStream rate_out;
	Handler handler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler is created in onCreate and given to the video view in onCreateView; it only
		// logs arg1 of each message it receives.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Log.e(TAG, "Handler= " + msg.arg1);
				
			}	
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dronecam_view, container, false);
		mVideoView = (VideoViewer)view.findViewById(R.id.dronecam_surface);
		mSurfaceFrame = (FrameLayout) view.findViewById(R.id.dronecam_surface_frame);

		mVideoView.setHandler(handler);		

		RSSI_VIEW = (TextView) view.findViewById(R.id.rssi_text);
		RSSI_VIEW.setTextColor(Color.YELLOW);
		// Before the first poll cycle finishes, the total is 0, so the label starts as "RSSI:0".
		RSSI_VIEW.setText("RSSI:"+total_rssi_value);
				

		QOS_button = (Button) view.findViewById(R.id.qos_button);
		QOS_button.setOnClickListener(QOS_listener);
		// qos_enable starts at 1, so a new view shows "Disable QOS", and the click listener later
		// decides its action from this label.
		if (qos_enable==1) {
			QOS_button.setText("Disable QOS");

		}

		return view;

				
	}

    public void play(boolean isRTSP) {
		Activity activity = getActivity();
		if (activity!=null) {
			// Posting with no delay on a Handler created on the main thread defers createPlayer
			// until the current callback, such as onResume, has returned.
			Handler handler = new Handler();
			final boolean rtsp = isRTSP;
			handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mVideoView.createPlayer(
						mMediaUrl, rtsp, 200);
			}}, 0);
		}
    }

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");

		// The flag is set before the thread starts so the loop's first check passes; each resume
		// starts a new thread.
		rate_ctrl_enable = 1;
		rssi_thread = new Thread(rssi_poll);
		rssi_thread.start();
		
		play(true);

		super.onResume();
	}
	
	@Override
	public void onPause(){
		Log.d(TAG, "onPause");

		rate_ctrl_enable = 0;//stop rssi thread from running
		rssi_thread.interrupt();//stop rssi thread
		try {
			Thread.sleep(200);//sleep for 0.2 sec
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mVideoView.releasePlayer();

		super.onPause();
	}

		private Runnable rssi_poll= new Runnable() {
	
			@Override
			public void run() {
				// The flag is checked once per cycle. An interrupt during a sleep is caught below,
				// and the loop then sees the cleared flag and ends.
				while (rate_ctrl_enable==1)
				{
					try {
						for (int i=0;i<4;i++)
						{
							update_rssi_value();
							Thread.sleep(250);
						}
						
						// Integer averages over four samples: RSSI readings of -50, -52, -48 and
						// -54 add to 204, giving 51. A sample skipped for lack of a connection
						// still counts in the divisor.
						total_rssi_value = total_rssi_value/4;
						total_link_speed = total_link_speed/4;
						Log.d(TAG, "Send value = " + total_rssi_value);
						// The poll runs off the main thread, so the label is updated through
						// runOnUiThread, with this cycle's values taken before the totals are reset.
						final int rssi_value = total_rssi_value, link_speed = total_link_speed;
						getActivity().runOnUiThread( new Runnable() {
							
									@Override
									public void run() {
										RSSI_VIEW.setText("RSSI:"+rssi_value+",Link_SPEED:"+link_speed);
							
									}
								});
						// A pending change sends command 3 to disable or 4 to enable, once, and
						// then clears bit 0x10. For example, 0x11 sends 4 and leaves 1. A click
						// made while the command was sent keeps its own pending change.
						int pending = qos_enable;
						if ((pending&0x10)==0x10)
						{
							// A pending value of 0x10 sends command 3, and 0x11 sends command 4.
							send_cmd((pending&0x1)+3);
							synchronized (QOS_listener) {
								// The pending bit is cleared only if no click changed qos_enable
								// while the command was being sent.
								if (qos_enable==pending)
									qos_enable=pending&0x1;
							}
						}
						
						// When QOS is off, or a newer click is still pending, no signal report is
						// sent this cycle.
						if (qos_enable==0x1)
							send_cmd(0);
						// The totals are reset only after send_cmd(0), because that call reads
						// total_rssi_value when it builds the message.
						total_rssi_value = 0;
						total_link_speed = 0;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	
		View.OnClickListener QOS_listener = new View.OnClickListener(){
			// The method is synchronized on the listener instance, which is the same lock the poll
			// thread takes before clearing the pending bit.
			@Override
			public synchronized void onClick(View v)
			{
				String text;
	
				Button qos = (Button) v;
				
				// The action is chosen from the button's label; any label other than the two below
				// leaves qos_enable unchanged.
				text= qos.getText().toString();
				// A click only records the pending bit and the requested state, in step with the
				// poll thread, which acts on it within the next cycle.
				if (text.equals("Disable QOS"))
				{
					qos_enable=0x10;
					qos.setText("Enable QOS");
				}
				else if (text.equals("Enable QOS"))
				{
					qos_enable=0x11;
					qos.setText("Disable QOS");
				}
	
			}		
	
		};

	/**
	 * Opens its own connection and sends two bytes, enable+3 then 0, so 0 sends command 3 and 1
	 * sends command 4, the same as send_cmd.
	 */
	private void QOS_enable(int enable)
	{
		
		try {
			byte[] sendstr = new byte[2];
			rate_socket = new Socket(CameraCommand.getCameraIp(), 10505);
			OutputStream rate_out = rate_socket.getOutputStream();
			sendstr[0] = (byte)(enable+3);
			sendstr[1] = 0;
		
			rate_out.write(sendstr);
			rate_socket.close();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each call opens a new TCP connection to the camera on port 10505, writes one message and
	 * closes the connection. Command 0 writes eight bytes, commands 3 and 4 write two, and any
	 * other value writes nothing.
	 */
	private void send_cmd(int cmd)
{
	
    try {
        byte[] sendstr = new byte[8];
        rate_socket = new Socket(CameraCommand.getCameraIp(), 10505);
        OutputStream rate_out = rate_socket.getOutputStream();

		if (cmd==0)
		{
        	sendstr[0] = 0;
			sendstr[1] = 0;
			sendstr[2] = 4;
			sendstr[3] = 0;
			// After four fixed header bytes, the averaged value follows low byte first; for
			// example, 51 is sent as 0x33, 0, 0, 0.
			sendstr[4] = (byte) (total_rssi_value & 0xff);
			sendstr[5] = (byte) ((total_rssi_value >> 8) & 0xff);
			sendstr[6] = (byte) ((total_rssi_value >> 16) & 0xff);
			sendstr[7] = (byte) ((total_rssi_value >> 24) & 0xff);
        	rate_out.write(sendstr);
		}
		else if (cmd==3)
		{
			sendstr[0] = 3;
			sendstr[1] = 0;
			rate_out.write(sendstr, 0, 2);

		}
		else if (cmd==4)
		{
			sendstr[0] = 4;
			sendstr[1] = 0;
			rate_out.write(sendstr, 0, 2);
		}
		
		rate_socket.close();

    } catch (UnknownHostException e1) {
        e1.printStackTrace();
    } catch (IOException e1) {
        e1.printStackTrace();
        // A write that failed after the connection opened still closes it.
        try {
            if (rate_socket != null)
                rate_socket.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

}

private void update_rssi_value()
{
		int link_speed;
		int value;
	
	// The Wi-Fi manager is fetched through the application context on every sample, from the poll
	// thread.
	wifi =(WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	info = wifi.getConnectionInfo();
	
	  // A null BSSID means there is no Wi-Fi association, so the sample is skipped and the totals
	  // stay unchanged.
	  if (info.getBSSID() != null) {
		
		link_speed = info.getLinkSpeed();

		// getRssi returns a negative dBm value, and Math.abs below turns -60 into 60, so larger
		// totals mean a weaker signal.
		value = info.getRssi();
	
		/* smoothing it */
		total_rssi_value = total_rssi_value+Math.abs(value);
		total_link_speed = total_link_speed+link_speed;
		Log.d(TAG, "total_rssi_value = " + total_rssi_value);
			Log.d(TAG, "total_link_speed = " + total_link_speed);
		
	}
	
}

}
