/*
 * Builds each row of a DVR settings list from a list of CameraSettingsFragment.DvrMenu entries.
 * Item rows show an icon and text, and then either the entry's current sub-item with its indicator
 * icon or, for the speaker and image-rotate ids, an on/off toggle; split rows are gray separators.
 * A toggle click flips its flag, swaps the drawable, builds a command URL with
 * CameraCommand.commandSetDvrUrl and sends it through
 * SubmenuDialogFragment.CameraSettingsSendRequest. Speaker state is static and shared by every
 * adapter instance, while image-rotate state belongs to one adapter.
 */
package com.ixmemex.www.Control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.R;

import java.net.URL;
import java.util.List;

public class DvrMenuAdapter extends BaseAdapter {
	
	Context context = null; 
	LayoutInflater inflater = null;
	List<CameraSettingsFragment.DvrMenu> dvrMenuList = null;
	/**
	 * Overwritten on every getView call, so it only holds the entry for the row built last; the
	 * click listeners read the flags, not this field.
	 */
	CameraSettingsFragment.DvrMenu dvrMenu = null;
	/**
	 * Static, so one value is shared by all adapters and survives a new adapter; setSpeakerEn lets
	 * other code push the camera's real state before rows are built. Starts true until set.
	 */
	private static boolean speakerEn = true;
	private boolean imageRotateEn = false;
	
	/**
	 * Keeps the given list rather than copying it, so changes to that list show up after the next
	 * notifyDataSetChanged.
	 */
	DvrMenuAdapter(Context c, List<CameraSettingsFragment.DvrMenu> dvrmenu){
		context = c;
		inflater = LayoutInflater.from(context); 
		dvrMenuList = dvrmenu;
	}
	
	public static void setSpeakerEn(boolean enable) {
		speakerEn = enable;
	}
	
	@Override
	public int getCount() {
		return dvrMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		return dvrMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay tied to an entry while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated for item and split rows and the recycled convertView is
		// ignored; for any other item type the passed convertView is returned as given.
		dvrMenu = dvrMenuList.get(position);
		CameraSettingsFragment.MENU_ITEM_TYPE type = dvrMenu.getItemType();
		if(type == CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM) {
			convertView = inflater.inflate(R.layout.dvr_menu_item, null);
			
			ImageView iv_item_icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			iv_item_icon.setImageResource(dvrMenu.getItemIcon());
			
			TextView tv_item_text = (TextView) convertView.findViewById(R.id.tv_item_text);
			tv_item_text.setText(dvrMenu.getItemText());
			
			if(dvrMenu.isDispSubitem()) {
				TextView tv_cur_subitem = (TextView) convertView.findViewById(R.id.tv_cur_subitem);
				tv_cur_subitem.setText(dvrMenu.getCurSubmenu());
				ImageView iv_indicator_icon = (ImageView) convertView.findViewById(R.id.iv_indicator_icon);
				iv_indicator_icon.setImageResource(dvrMenu.getIndIcon());
			} else {
				int idx = dvrMenu.getItemId();
				ImageView iv_indicator_icon = (ImageView) convertView.findViewById(R.id.iv_indicator_icon);
				// The entry's itemId is compared with an enum ordinal, so the id given to the
				// speaker entry must equal the position of SPEAKER_ONOFF in CONTROL_MENU_ID.
				if(idx == CameraSettingsFragment.CONTROL_MENU_ID.SPEAKER_ONOFF.ordinal()) {
					if(speakerEn) {
						iv_indicator_icon.setImageResource(R.drawable.toggle_checked);
					} else {
						iv_indicator_icon.setImageResource(R.drawable.toggle_unchecked);
					}
					// Example: with speakerEn true, a click sets it false, shows the unchecked
					// drawable and sends "Speaker Onoff" with value 0; the next click sends 1. The
					// flag and drawable change before the request is made, and a null URL skips
					// only the send.
					iv_indicator_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							URL url;
							if(speakerEn) {
								/* toggle off */
								speakerEn = false;
								((ImageView) v).setImageResource(R.drawable.toggle_unchecked);
								url = CameraCommand.commandSetDvrUrl("Speaker Onoff", 0, null);
								if(url != null) {
									new SubmenuDialogFragment.CameraSettingsSendRequest().execute(url);
								}
							} else {
								/* toggle on */
								speakerEn = true;
								((ImageView) v).setImageResource(R.drawable.toggle_checked);
								url = CameraCommand.commandSetDvrUrl("Speaker Onoff", 1, null);
								if(url != null) {
									new SubmenuDialogFragment.CameraSettingsSendRequest().execute(url);
								}
							}
						}
					});

					// Touches the toggle icon does not take reach this listener and are consumed,
					// so the row itself never acts as a clickable list item.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							/* disable touch event */
							return true;
						}
					});
				} else if(idx == CameraSettingsFragment.CONTROL_MENU_ID.IMAGEROTATE.ordinal()) {
					// Each new adapter starts with the toggle shown off, since nothing outside
					// sets this flag.
					if(imageRotateEn) {
						iv_indicator_icon.setImageResource(R.drawable.toggle_checked);
					} else {
						iv_indicator_icon.setImageResource(R.drawable.toggle_unchecked);
					}
					// Same flow as the speaker toggle, sending "Image Rotate" with 0 or 1, but the
					// flag only lives in this adapter.
					iv_indicator_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							URL url;
							if(imageRotateEn) {
								/* toggle off */
								imageRotateEn = false;
								((ImageView) v).setImageResource(R.drawable.toggle_unchecked);
								url = CameraCommand.commandSetDvrUrl("Image Rotate", 0, null);
								if(url != null) {
									new SubmenuDialogFragment.CameraSettingsSendRequest().execute(url);
								}
							} else {
								/* toggle on */
								imageRotateEn = true;
								((ImageView) v).setImageResource(R.drawable.toggle_checked);
								url = CameraCommand.commandSetDvrUrl("Image Rotate", 1, null);
								if(url != null) {
									new SubmenuDialogFragment.CameraSettingsSendRequest().execute(url);
								}
							}
						}
					});
					
					convertView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							/* disable touch event */
							return true;
						}
					});
				} else {
					// Rows with any other id keep the entry's own indicator icon and get no click
					// or touch handling here.
					iv_indicator_icon.setImageResource(dvrMenu.getIndIcon());
				}
			} 
		} else if (type == CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT) {
			convertView = inflater.inflate(R.layout.the_menu_split, null);
			
			RelativeLayout rl_convert_view = (RelativeLayout) convertView.findViewById(R.id.rl_convert_split);
			// Separators get a gray background and swallow touches so they cannot be pressed.
			rl_convert_view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
			
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					/* disable touch event */
					return true;
				}
			});
		}
		return convertView; 
	}
	
}
