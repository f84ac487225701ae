/*
 * Builds the rows of a settings-style list from TheMiscFragment.TheMiscMenu entries, inflating a
 * fresh view for every row instead of reusing convertView. A MENU_ITEM row shows its text and
 * indicator icon. When its subitem is displayed, it also shows a status value chosen by the
 * entry's id. Satellite count, card sizes and firmware values are read from static fields of
 * CameraSettingsFragment at the moment the row is built, and the app version comes from the
 * package manager. Status rows and split rows swallow their own touches, so they act as read-only.
 */
package com.ixmemex.www.Control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmemex.www.R;

import java.util.List;

public class TheMiscMenuAdapter extends BaseAdapter {
    private final String TAG = TheMiscFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    Context context = null;
    LayoutInflater inflater = null;
    List<TheMiscFragment.TheMiscMenu> theMiscMenuList = null;

    /**
     * The list is kept as passed, not copied, and the inflater is obtained once here for reuse by
     * every getView call.
     */
    TheMiscMenuAdapter(Context context, List<TheMiscFragment.TheMiscMenu> theMiscMenuList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.theMiscMenuList = theMiscMenuList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list simply yields a menu with no rows.
        return theMiscMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return theMiscMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change if entries are
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TheMiscFragment.TheMiscMenu theMiscMenu = theMiscMenuList.get(position);
        CameraSettingsFragment.MENU_ITEM_TYPE itemType = theMiscMenu.getItemType();

        if (itemType == CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM) {
            // A new row is inflated on every call, with no parent, so rows are rebuilt on each
            // scroll and status values are always fresh.
            convertView = inflater.inflate(R.layout.the_misc_menu_item, null);
            TextView tv_item_text = (TextView)convertView.findViewById(R.id.tv_item_text);
            tv_item_text.setText(theMiscMenu.getItemText());
            ImageView iv_indicator_icon = (ImageView)convertView.findViewById(R.id.iv_indicator_icon);
            iv_indicator_icon.setImageResource(theMiscMenu.getIndIcon());

            if (theMiscMenu.isDispSubitem()) {
                TextView tv_cur_subitem = (TextView) convertView.findViewById(R.id.tv_cur_misc_subitem);
                // Entry ids are compared with ordinals of THE_MISC_MENU_ID, so the order of that
                // enum must match the ids stored in the entries.
                if (theMiscMenu.getItemId() == TheMiscFragment.THE_MISC_MENU_ID.GPS_SATELLITE_NUM.ordinal()) {
                    // A null or empty satellite count falls back to the no_device string.
                    if (CameraSettingsFragment.mGpsSatelliteNum != null && !CameraSettingsFragment.mGpsSatelliteNum.isEmpty()) {
                        tv_cur_subitem.setText(CameraSettingsFragment.mGpsSatelliteNum);
                    } else {
                        tv_cur_subitem.setText(context.getResources().getString(R.string.no_device));
                    }
                    // Returning true from onTouch consumes every touch on the row, so this status
                    // row does not react to presses.
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                } else if (theMiscMenu.getItemId() == TheMiscFragment.THE_MISC_MENU_ID.DEVICE_CARD_CAPACITY.ordinal()) {
                    // An array of exactly one element is shown as no card; otherwise index 0
                    // supplies the capacity text.
                    if (CameraSettingsFragment.mMediaInfoRet.length == 1) {
                        tv_cur_subitem.setText(R.string.no_card);
                    } else {
                        if (CameraSettingsFragment.mMediaInfoRet[0] != null && !CameraSettingsFragment.mMediaInfoRet[0].isEmpty()) {
                            tv_cur_subitem.setText(CameraSettingsFragment.mMediaInfoRet[0]);
                        } else {
                            tv_cur_subitem.setText(R.string.no_device);
                        }
                    }
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                } else if (theMiscMenu.getItemId() == TheMiscFragment.THE_MISC_MENU_ID.DEVICE_CARD_AVAILABLE.ordinal()) {
                    // This branch reads index 1, so any array that is not one element long must
                    // have at least two elements.
                    if (CameraSettingsFragment.mMediaInfoRet.length == 1) {
                        tv_cur_subitem.setText(R.string.no_card);
                    } else {
                        if (CameraSettingsFragment.mMediaInfoRet[1] != null && !CameraSettingsFragment.mMediaInfoRet[1].isEmpty()) {
                            tv_cur_subitem.setText(CameraSettingsFragment.mMediaInfoRet[1]);
                        } else {
                            tv_cur_subitem.setText(context.getResources().getString(R.string.no_device));
                        }
                    }
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                } else if (theMiscMenu.getItemId() == TheMiscFragment.THE_MISC_MENU_ID.FW_VERSION.ordinal()) {
                    if (CameraSettingsFragment.mFWVersionRet != null && !CameraSettingsFragment.mFWVersionRet.isEmpty()) {
                        tv_cur_subitem.setText(CameraSettingsFragment.mFWVersionRet);
                    } else {
                        tv_cur_subitem.setText(context.getResources().getString(R.string.no_device));
                    }
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                } else if (theMiscMenu.getItemId() == TheMiscFragment.THE_MISC_MENU_ID.APP_VERSION.ordinal()) {
                    try {
                        // If the package lookup throws NameNotFoundException, the subitem keeps
                        // whatever text the inflated layout gave it.
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String versionName = packageInfo.versionName;
                        int versionCode = packageInfo.versionCode;
                        tv_cur_subitem.append("V" + versionName + "." + versionCode + ".312L");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                } else {
                    // Any other id shows the entry's stored current submenu text and keeps normal
                    // touch handling.
                    tv_cur_subitem.setText(theMiscMenu.getCurSubmenu());
                }
            }
        } else if (itemType == CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT) {
            // Split rows are separators with a light gray background, and the touch listener below
            // makes them ignore touches.
            convertView = inflater.inflate(R.layout.the_menu_split, null);
            RelativeLayout rl_convert_view = (RelativeLayout)convertView.findViewById(R.id.rl_convert_split);
            rl_convert_view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        // An item type other than MENU_ITEM or MENU_SPLIT returns convertView exactly as it was
        // received.
        return convertView;
    }
}
