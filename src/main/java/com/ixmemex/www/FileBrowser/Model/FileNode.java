package com.ixmemex.www.FileBrowser.Model;

import android.graphics.Bitmap;

/**
 * One file, of the camera's card or of the local folder.
 */
public class FileNode {

	public enum Format {
		all, jpeg, avi, mov, mp4
	}

	public String mName;
	public Format mFormat;
	public long mSize;
	public String mTime;
	public boolean mSelected = false;
	/** The thumbnail, once it is loaded. */
	public Bitmap mTmb = null;

	/**
	 * Rejects a node without a name, or one that cannot be read ("r" missing from access). The
	 * resolution is not kept: no listing gives one.
	 */
	public FileNode(String name, Format format, String resolution, long size, String access, String time)
			throws FileBrowserModel.ModelException {
		if (name == null || name.isEmpty() || access == null || !access.contains("r")) {
			throw new FileBrowserModel.ModelException("rejected file: " + name);
		}
		mName = name;
		mFormat = format;
		mSize = size;
		mTime = time;
	}
}
