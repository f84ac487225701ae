/*
 * Shows a full-screen popup, titled with a file's name, that lists a caller-supplied set of
 * actions as rows of string resource ids. Tapping a row stores its position in a static field and
 * dismisses the window, so a caller reads the choice through getPopWinItemClickedIndex once the
 * popup is gone. The field is shared by every instance and is only changed through its setter. The
 * inner adapter inflates each row, sets its text from the id and gives the last row a different
 * background shape.
 */
package com.ixmemex.www.FileBrowser;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmemex.www.FileBrowser.Model.FileNode;
import com.ixmemex.www.R;

public class FileBrowserPopupWindow extends PopupWindow {
	/**
	 * Starts at -1 and afterwards holds the last tapped position until something sets it again, so
	 * a reader cannot tell a fresh tap from an earlier one by this value alone.
	 */
	private static int popWinItemClickedIndex = -1;

	public static void setPopWinItemClickedIndex(int index) {
		popWinItemClickedIndex = index;
	}

	public static int getPopWinItemClickedIndex() {
		return popWinItemClickedIndex;
	}

	public FileBrowserPopupWindow(Context context, FileNode file, final int[] listItems) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.file_browser_popupwindow, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x7f000000));
		update();

		TextView popWinTitle = (TextView) contentView.findViewById(R.id.tv_popwin_title);
		// lastIndexOf gives -1 when there is no slash, so adding 1 keeps the whole name;
		// "/SD/a.jpg" becomes "a.jpg".
		String fileName = file.mName.substring(file.mName.lastIndexOf("/") + 1);
		popWinTitle.setText(fileName);
		ListView itemList = (ListView) contentView.findViewById(R.id.lv_popwin_items);
		ListAdapter adapter = new FileBrowserPopupWindowAdapter(inflater, listItems);
		itemList.setAdapter(adapter);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the row's index in listItems, so listItems[position] is the
				// chosen action.
				FileBrowserPopupWindow.setPopWinItemClickedIndex(position);
				FileBrowserPopupWindow.this.dismiss();
			}
		});
	}
	
	public class FileBrowserPopupWindowAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		int[] items = null;

		FileBrowserPopupWindowAdapter(LayoutInflater inflater, int[] items) {
			this.inflater = inflater;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.popwin_item, null);
			}
			// A recycled row takes this position's shape and text.
			RelativeLayout rl_root_container = (RelativeLayout) convertView.findViewById(R.id.rl_root_container);
			rl_root_container.setBackgroundResource(getItemBackground(position));
			TextView itemText = (TextView) convertView.findViewById(R.id.tv_item_text);
			// The int overload of setText treats items[position] as a string resource id.
			itemText.setText(items[position]);
			return convertView;
		}

		private int getItemBackground(int position) {
			// With three items, position 2 gets the bottom shape and positions 0 and 1 get the
			// center shape. A single item at position 0 is also the last one, so it gets the
			// bottom shape.
			return (position == 0 && items.length == 1) || position == items.length - 1 ? R.drawable.popwin_list_bottom_shape : R.drawable.popwin_list_center_shape;
		}
		
	}
}
