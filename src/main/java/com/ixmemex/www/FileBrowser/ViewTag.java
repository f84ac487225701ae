package com.ixmemex.www.FileBrowser;

import android.text.format.Formatter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmemex.www.FileBrowser.Model.FileNode;

/**
 * The views of one file row and the file it shows.
 */
public class ViewTag {
	ImageView mThumbnail;
	TextView mFilename;
	TextView mTime;
	TextView mSize;
	FileNode mFileNode;
	CheckedTextView mCheckBox;
	ImageView mMore;
	FileListAdapter.DownloadThumbnailTask mThumbnailTask = null;

	/** The row has no resolution to show, so that view is not kept. */
	public ViewTag(ImageView thumbnail, TextView filename, TextView time, TextView resolution, TextView size,
			FileNode fileNode, CheckedTextView checkBox, ImageView more) {
		mThumbnail = thumbnail;
		mFilename = filename;
		mTime = time;
		mSize = size;
		mFileNode = fileNode;
		mCheckBox = checkBox;
		mMore = more;
	}

	/** Shows the size readably, such as "1.2 MB". */
	public void setSize(long size) {
		mSize.setText(Formatter.formatFileSize(mSize.getContext(), size));
	}
}
