package com.ixmemex.www.FileBrowser;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmemex.www.FileBrowser.Model.FileNode;

import java.util.ArrayList;

/**
 * FileListAdapter's rows for the local folder: the placeholder thumbnail by format, no request to
 * the camera, and the more icon opens LocalFileBrowserFragment's popup.
 */
public class LocalFileListAdapter extends FileListAdapter {

	public LocalFileListAdapter(Fragment fragment, LayoutInflater inflater, ArrayList<FileNode> fileList) {
		super(fragment, inflater, fileList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ViewTag) row.getTag()).mMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LocalFileBrowserFragment) mFragment).showPopupWindow((FileNode) v.getTag());
			}
		});
		return row;
	}

	@Override
	void loadThumbnail(ViewTag viewTag) {
		// local rows keep the placeholder
	}
}
