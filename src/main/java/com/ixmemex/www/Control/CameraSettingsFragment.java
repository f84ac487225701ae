/*
 * Builds the DVR settings menu from a fixed list of DvrMenu rows shown through DvrMenuAdapter, and
 * a tap on some rows opens their screen through MainActivity.addFragment. Each time the view is
 * created it sends "get all" to the camera through GetStateRequest. When the reply starts with
 * REPLY_OK, each NAME=VALUE line is copied into the static fields here or into the setters of
 * DvrMenuAdapter and ParkingGuardFragment, and the rows are then refreshed. Being static, these
 * values outlive the fragment and keep their last contents whenever the camera gives no answer.
 */
package com.ixmemex.www.Control;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;
import com.ixmemex.www.Splash;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The DVR menu. When it opens it asks the camera for its state and hands each value on to the
 * screens that show it.
 */
public class CameraSettingsFragment extends Fragment {

	/**
	 * MENU_SPLIT rows are built with text id 0 and no subitem; MENU_ITEM rows carry a string id.
	 */
	public enum MENU_ITEM_TYPE {
		MENU_ITEM, MENU_SPLIT
	}

	/** A DvrMenu's item id is its CONTROL_MENU_ID ordinal. */
	public enum CONTROL_MENU_ID {
		/**
		 * The click handler acts only on PARKING_GUARD, LANGUAGE and THE_MISC. A tap on
		 * SPEAKER_ONOFF, IMAGEROTATE or any SPLIT row does nothing.
		 */
		SPLIT0, PARKING_GUARD, SPEAKER_ONOFF, IMAGEROTATE, SPLIT1, LANGUAGE, THE_MISC, SPLIT2
	}

	/* The camera's state, as TheMiscMenuAdapter shows it */
	public static String mGpsSatelliteNum = null;
	/** Capacity and free space; a single entry means the camera has no card. */
	public static String[] mMediaInfoRet = {"", ""};
	/**
	 * Stays null until a reply carries a "FW Version" line.
	 */
	public static String mFWVersionRet = null;

	/**
	 * Kept so that GetStateRequest can refresh the rows once the reply arrives; it is the adapter
	 * of the latest view creation.
	 */
	DvrMenuAdapter dvrMenuAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title bar belongs to the activity's window, not to this fragment's view, so it is
		// looked up through getActivity().
		View titleBar = getActivity().getWindow().findViewById(MainActivity.title_container);
		((TextView) titleBar.findViewById(R.id.tv_title)).setText(R.string.camera_settings);

		final List<DvrMenu> dvrMenuList = new ArrayList<DvrMenu>();
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.SPLIT0, MENU_ITEM_TYPE.MENU_SPLIT, 0, false, 0));
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.PARKING_GUARD, MENU_ITEM_TYPE.MENU_ITEM, R.string.parking_guard, false, 0));
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.SPEAKER_ONOFF, MENU_ITEM_TYPE.MENU_ITEM, R.string.speaker, false, 0));
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.IMAGEROTATE, MENU_ITEM_TYPE.MENU_ITEM, R.string.image_rotate, false, 0));
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.SPLIT1, MENU_ITEM_TYPE.MENU_SPLIT, 0, false, 0));
		// The subitem is read from Splash.currentLanguage when the row is built. addFragment
		// replaces this fragment, so coming back from LanguageFragment creates the view again and
		// shows the new choice.
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.LANGUAGE, MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language, true, Splash.currentLanguage));
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.THE_MISC, MENU_ITEM_TYPE.MENU_ITEM, R.string.other_settings, false, 0));
		dvrMenuList.add(new DvrMenu(CONTROL_MENU_ID.SPLIT2, MENU_ITEM_TYPE.MENU_SPLIT, 0, false, 0));

		View view = inflater.inflate(R.layout.fragment_camera_settings, container, false);
		ListView lv_dvr_menu = (ListView) view.findViewById(R.id.lv_dvr_menu);
		dvrMenuAdapter = new DvrMenuAdapter(getActivity(), dvrMenuList);
		lv_dvr_menu.setAdapter(dvrMenuAdapter);
		lv_dvr_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dvrMenuList, the same list the adapter shows, so a tapped row
				// and its DvrMenu always match.
				int itemId = dvrMenuList.get(position).getItemId();
				if (itemId == CONTROL_MENU_ID.PARKING_GUARD.ordinal()) {
					MainActivity.addFragment(CameraSettingsFragment.this, ParkingGuardFragment.newInstance(null));
				} else if (itemId == CONTROL_MENU_ID.LANGUAGE.ordinal()) {
					MainActivity.addFragment(CameraSettingsFragment.this, new LanguageFragment());
				} else if (itemId == CONTROL_MENU_ID.THE_MISC.ordinal()) {
					MainActivity.addFragment(CameraSettingsFragment.this, TheMiscFragment.newInstance(null));
				}
			}
		});

		// The URL is null when Wi-Fi gives no gateway; then nothing is sent and the rows show the
		// values already stored.
		URL url = CameraCommand.commandGetDvrUrl("all");
		if (url != null) {
			new GetStateRequest().execute(url);
		}
		return view;
	}

	/**
	 * Reads the camera's NAME=VALUE lines; no answer leaves the values as they were.
	 */
	private class GetStateRequest extends CameraCommand.SendRequest {
		@Override
		protected void onPostExecute(String result) {
			// A null reply (a failed connection or a non-200 answer) or one not beginning
			// "0\nOK\n" leaves all state as it was and skips the refresh.
			if (result == null || !result.startsWith(CameraCommand.REPLY_OK)) {
				return;
			}
			// The whole reply is split, so the leading "0" and "OK" lines are included; they have
			// no '=' and are skipped. For example, "0\nOK\nSpeaker Onoff=1\n" turns the speaker
			// on. Unknown names are ignored.
			for (String line : result.split("\n")) {
				int eq = line.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String name = line.substring(0, eq);
				// The value is everything after the first '=', so "A=b=c" gives the value "b=c".
				String value = line.substring(eq + 1);
				if (name.equals("Speaker Onoff")) {
					// Only "1" means on; any other value, including "0" or an empty one, means
					// off.
					DvrMenuAdapter.setSpeakerEn(value.equals("1"));
				} else if (name.equals("Parking Guard")) {
					ParkingGuardFragment.setParkingGuardEn(value.equals("1"));
				} else if (name.equals("GPS Satellite")) {
					mGpsSatelliteNum = value;
				} else if (name.equals("Media Info")) {
					// "x,y" gives {"x", "y"}, while an empty value gives a single empty entry.
					mMediaInfoRet = value.split(",");
				} else if (name.equals("FW Version")) {
					mFWVersionRet = value;
				}
			}
			// onPostExecute runs on the UI thread, so the adapter may be refreshed here.
			dvrMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One row of the DVR menu. Rows that show a subitem show curSubmenu (a string id) and the
	 * arrow; the others show a toggle or the arrow.
	 */
	public static class DvrMenu {
		/**
		 * This is the CONTROL_MENU_ID ordinal. Reordering the enum changes the ids, but the click
		 * handler compares against ordinal() too, so both stay in step.
		 */
		private final int itemId;
		private final MENU_ITEM_TYPE itemType;
		private final int itemText;
		private final boolean dispSubitem;
		private final int curSubmenu;

		DvrMenu(CONTROL_MENU_ID id, MENU_ITEM_TYPE type, int itemText, boolean dispSubitem, int curSubmenu) {
			this.itemId = id.ordinal();
			this.itemType = type;
			this.itemText = itemText;
			this.dispSubitem = dispSubitem;
			this.curSubmenu = curSubmenu;
		}

		public MENU_ITEM_TYPE getItemType() {
			return itemType;
		}

		/**
		 * Every row returns the same icon, whatever its type; getIndIcon likewise always returns
		 * the arrow.
		 */
		public int getItemIcon() {
			return R.drawable.ic_setting;
		}

		public int getItemText() {
			return itemText;
		}

		public boolean isDispSubitem() {
			return dispSubitem;
		}

		public int getCurSubmenu() {
			return curSubmenu;
		}

		public int getItemId() {
			return itemId;
		}

		public int getIndIcon() {
			return R.drawable.ic_arrow;
		}
	}
}
