package com.ixmemex.www;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmemex.www.Control.CameraSettingsFragment;
import com.ixmemex.www.DroneCam.DroneCamViewer;
import com.ixmemex.www.FileBrowser.FileBrowserFragment;
import com.ixmemex.www.FileBrowser.FolderBrowserFragment;
import com.ixmemex.www.FileBrowser.LocalFileBrowserFragment;
import com.ixmemex.www.Viewer.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Title bar, a fragment container and a bar of four buttons: Live view, Device files, Local files
 * and Settings. The container stays empty until a button is pressed.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/** Id of the title bar that the fragments look up in this window. */
	public static final int title_container = R.id.title_container;

	private static Context appContext = null;
	/** The locale chosen in the app; null keeps the device's own. */
	private static Locale appLocale = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		if (appLocale != null) {
			applyLocale(getResources());
		}
		setContentView(R.layout.activity_main);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		findViewById(R.id.btn_live_view).setOnClickListener(this);
		findViewById(R.id.btn_device_files).setOnClickListener(this);
		findViewById(R.id.btn_local_files).setOnClickListener(this);
		findViewById(R.id.btn_settings).setOnClickListener(this);

		if (CameraCommand.getCameraIp() == null) {
			FileBrowserFragment.DialogAttr attr = new FileBrowserFragment.DialogAttr("No Connection", 0,
					R.string.no_connection, getString(R.string.please_check_network));
			ConfirmDialog.newInstance(attr).show(getFragmentManager(), ConfirmDialog.TAG);
		}
	}

	/**
	 * A button shows its screen alone: what was on the back stack is dropped first.
	 */
	@Override
	public void onClick(View v) {
		Fragment fragment;
		switch (v.getId()) {
		case R.id.btn_live_view:
			fragment = new DroneCamViewer();
			break;
		case R.id.btn_device_files:
			fragment = FolderBrowserFragment.newInstance(
					new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.camera_folders))));
			break;
		case R.id.btn_local_files:
			fragment = new LocalFileBrowserFragment();
			break;
		default:
			fragment = new CameraSettingsFragment();
			break;
		}
		((TextView) findViewById(R.id.tv_title)).setText(((Button) v).getText());
		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	public static Context getAppContext() {
		return appContext;
	}

	/** The device's own locale, whatever the app has set. */
	public static Locale getDefaultLocale() {
		return Resources.getSystem().getConfiguration().getLocales().get(0);
	}

	/** The app's resources and default locale take the locale; a restarted activity keeps it. */
	public static void setAppLocale(Locale locale) {
		appLocale = locale;
		Locale.setDefault(locale);
		applyLocale(appContext.getResources());
	}

	private static void applyLocale(Resources res) {
		Configuration config = res.getConfiguration();
		config.setLocale(appLocale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** to replaces the container's fragment, on the back stack. */
	public static void addFragment(Fragment from, Fragment to) {
		from.getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, to)
				.addToBackStack(null)
				.commit();
	}

	/** The "Snooper" folder of external storage, made when missing. */
	public static File getAppDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Snooper");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
