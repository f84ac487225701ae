package com.ixmemex.www;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The camera link: the camera is the Wi-Fi access point, so its address is the gateway of the
 * network's DHCP info. Commands are GETs of /cgi-bin/Config.cgi on port 80 that answer "0\nOK\n"
 * (then data) on success.
 */
public class CameraCommand {

	private static final String CONFIG_CGI = "/cgi-bin/Config.cgi";
	/** How the camera's reply begins when it took the command. */
	public static final String REPLY_OK = "0\nOK\n";

	/** The camera's address, or null when the Wi-Fi network gives no gateway. */
	public static String getCameraIp() {
		WifiManager wifi = (WifiManager) MainActivity.getAppContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi.getDhcpInfo();
		if (dhcpInfo == null || dhcpInfo.gateway == 0) {
			return null;
		}
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	/**
	 * Sets a property to value. The third argument is not used: every caller passes null.
	 */
	public static URL commandSetDvrUrl(String property, int value, String unused) {
		return configUrl("set", property, String.valueOf(value));
	}

	/** Asks for the camera's state; "all" answers every property as NAME=VALUE lines. */
	public static URL commandGetDvrUrl(String property) {
		return configUrl("get", property, null);
	}

	/** Lists a folder of the card, such as /SD/Normal, one file a line. */
	public static URL commandListFileUrl(String folder) {
		return configUrl("dir", folder, null);
	}

	/** Deletes a file of the card, such as /SD/Normal/a.mov. */
	public static URL commandDelFileUrl(String path) {
		return configUrl("del", path, null);
	}

	/** A file of the card: GET /SD/... gives its bytes. */
	public static URL fileUrl(String path) {
		return url(path);
	}

	private static URL configUrl(String action, String property, String value) {
		try {
			String query = CONFIG_CGI + "?action=" + action + "&property=" + URLEncoder.encode(property, "UTF-8");
			if (value != null) {
				query += "&value=" + URLEncoder.encode(value, "UTF-8");
			}
			return url(query);
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	private static URL url(String path) {
		String ip = getCameraIp();
		if (ip == null) {
			return null;
		}
		try {
			return new URL("http://" + ip + path);
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}

	/**
	 * GETs the URL and returns the reply's text, or null on failure.
	 */
	public static class SendRequest extends AsyncTask<URL, Integer, String> {
		@Override
		protected String doInBackground(URL... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) params[0].openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int count;
				while ((count = in.read(buf)) != -1) {
					out.write(buf, 0, count);
				}
				in.close();
				return out.toString("UTF-8");
			} catch (Exception e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
