/*
 * Shows a list of folder path strings as rows of R.layout.folder_row, each showing the text after
 * the last '/'. The list is kept by reference, so changes to it appear after notifyDataSetChanged.
 * getCount treats a null list as empty; getItem and getView index the list and are reached only
 * for positions below getCount.
 */
package com.ixmemex.www.FileBrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmemex.www.R;

import java.util.ArrayList;

/**
 * A row per camera folder, showing its name: "/SD/Normal" shows "Normal". A null list has no rows.
 */
public class FolderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mFolderList;

	public FolderListAdapter(Context context, ArrayList<String> folderList) {
		mInflater = LayoutInflater.from(context);
		mFolderList = folderList;
	}

	@Override
	public int getCount() {
		return mFolderList == null ? 0 : mFolderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFolderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its text is rewritten.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.folder_row, parent, false);
		}
		// A path without '/' shows whole, since lastIndexOf gives -1 and substring(0) keeps
		// everything.
		String folder = mFolderList.get(position);
		((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.substring(folder.lastIndexOf("/") + 1));
		return convertView;
	}
}
