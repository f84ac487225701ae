/*
 * Backs a list of camera files in which each row shows a FileNode's name, time, size and selection
 * mark, plus a "more" icon that asks the owning FileBrowserFragment to open its popup. A row with
 * no cached bitmap shows a video or picture icon and starts a DownloadThumbnailTask. That task
 * fetches the thumbnail over HTTP from the camera, stores it on the FileNode and puts it on the
 * row. Each running task is held in the row's ViewTag, so a recycled row can cancel its old
 * request, and in thumbnailTaskList, so notifyDataSetChanged can cancel them all before the list
 * redraws.
 */
package com.ixmemex.www.FileBrowser;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.FileBrowser.Model.FileNode;
import com.ixmemex.www.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<FileNode> mFileList;
	Fragment mFragment = null;
	/**
	 * Tasks join in onPreExecute and leave in onPostExecute or onCancelled, all of which run on
	 * the main thread.
	 */
	private List<DownloadThumbnailTask> thumbnailTaskList = new LinkedList<DownloadThumbnailTask>();

	public FileListAdapter(Fragment fragment, LayoutInflater inflater, ArrayList<FileNode> fileList) {
		mFragment = fragment;
		mInflater = inflater;
		mFileList = fileList;
	}

	/**
	 * Leaves mFragment null, while the "more" click handler in getView calls through mFragment.
	 */
	public FileListAdapter(LayoutInflater inflater, ArrayList<FileNode> fileList) {
		mInflater = inflater;
		mFileList = fileList;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty one.
		return mFileList == null ? 0 : mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileList == null ? null : mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged() {
		Log.d("notifyDataSetChanged", "notifyDataSetChanged");
		for (DownloadThumbnailTask task : thumbnailTaskList) {
			// cancel(false) does not interrupt a download already in progress. It only makes
			// onCancelled run instead of onPostExecute, and that call is posted later, so nothing
			// is removed from the list during this loop.
			task.cancel(false);
		}
		thumbnailTaskList.clear();
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;
		if (convertView == null) {
			FileNode fn = mFileList.get(position);
			convertView = mInflater.inflate(R.layout.filelist_row, null);
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.fileListThumbnail);
			ImageView more = (ImageView) convertView.findViewById(R.id.iv_more);
			more.setTag(fn);
			viewTag = new ViewTag(thumbnail, (TextView) convertView.findViewById(R.id.fileListName),
					(TextView) convertView.findViewById(R.id.fileListTime),
					(TextView) convertView.findViewById(R.id.fileListResolution),
					(TextView) convertView.findViewById(R.id.fileListSize), fn,
					(CheckedTextView) convertView.findViewById(R.id.fileListCheckBox), more);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) convertView.getTag();
			// The task's onPostExecute writes into viewTag.mFileNode, which is replaced just
			// below. If the old task were left running, it would store the previous file's bitmap
			// on this row's new file.
			if (viewTag.mThumbnailTask != null) {
				viewTag.mThumbnailTask.cancel(false);
				viewTag.mThumbnailTask = null;
			}
		}
		viewTag.mFileNode = mFileList.get(position);
		String filename = viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName.lastIndexOf("/") + 1);
		viewTag.mFilename.setText(filename);
		viewTag.mTime.setText(viewTag.mFileNode.mTime);
		viewTag.setSize(viewTag.mFileNode.mSize);
		viewTag.mCheckBox.setChecked(viewTag.mFileNode.mSelected);
		// Refreshed on every call, because a recycled row's icon would otherwise still carry the
		// file it showed before.
		viewTag.mMore.setTag(mFileList.get(position));
		viewTag.mMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((FileBrowserFragment) mFragment).showPopupWindow((FileNode) v.getTag());
			}
		});
		// A null bitmap means no download has succeeded yet. A failed one leaves it null, so the
		// next getView for this file requests it again.
		if (viewTag.mFileNode.mTmb == null) {
			if (viewTag.mFileNode.mFormat == FileNode.Format.mov
					|| viewTag.mFileNode.mFormat == FileNode.Format.avi
					|| viewTag.mFileNode.mFormat == FileNode.Format.mp4) {
				viewTag.mThumbnail.setImageResource(R.drawable.ic_video);

			} else {
				viewTag.mThumbnail.setImageResource(R.drawable.ic_picture);

			}
			loadThumbnail(viewTag);

		} else {
			viewTag.mThumbnail.setImageBitmap(viewTag.mFileNode.mTmb);
		}
		return convertView;
	}

	/**
	 * Asks the camera for the row's thumbnail; the task is kept in the tag so a recycled row can
	 * cancel it.
	 */
	void loadThumbnail(ViewTag viewTag) {
		viewTag.mThumbnailTask = new DownloadThumbnailTask();
		viewTag.mThumbnailTask.execute(viewTag);
	}

	public class DownloadThumbnailTask extends AsyncTask<ViewTag, Integer, Bitmap> {
		ViewTag thumbview;
		HttpURLConnection conn = null;
		InputStream input = null;

		@Override
		protected void onPreExecute() {
			thumbnailTaskList.add(this);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(ViewTag... params) {

			// Kept for onPostExecute, which reads thumbview.mFileNode at completion time rather
			// than at start.
			thumbview = params[0];
			try {
				String path = params[0].mFileNode.mName;
				URL url;
				// A path without "SD/" is appended unchanged. Otherwise only the part after its
				// first "SD/" is used, so "/SD/Normal/SDa.jpg" requests "/thumb/Normal/SDa.jpg".
				if (path.indexOf("SD/") < 0) {
					url = new URL("http://" + CameraCommand.getCameraIp() + "/thumb" + path);
				} else {
					url = new URL("http://" + CameraCommand.getCameraIp() + "/thumb" + params[0].mFileNode.mName
							.substring(params[0].mFileNode.mName.indexOf("SD/") + 2));
				}
				conn = (HttpURLConnection) url.openConnection();
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// Both timeouts are in milliseconds, so a silent camera fails the request after
				// six seconds.
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				conn.connect();

				input = new BufferedInputStream(conn.getInputStream(), 1024 * 10);
				byte[] data_recv = new byte[1024];
				byte[] data_out = new byte[10240];
				int len = 0;
				int count = 0;
				while ((count = input.read(data_recv)) != -1) {
					// A thumbnail over the buffer's first 10 kB grows it.
					if (len + count > data_out.length) {
						// The buffer grows to twice the needed size. For example, len 10000 plus
						// count 1024 is 11024, which exceeds 10240, so the buffer grows to 22048.
						data_out = Arrays.copyOf(data_out, 2 * (len + count));
					}
					System.arraycopy(data_recv, 0, data_out, len, count);
					len += count;
				}
				input.close();
				conn.disconnect();
				// decodeByteArray returns null when the bytes are not an image, and onPostExecute
				// handles that the same way as a failed request.
				return BitmapFactory.decodeByteArray(data_out, 0, len);
			} catch (Exception e) {
				Log.d("Error: ", "get thumbnail exception!!!!!!!");
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Any exception, such as a timeout or an HTTP error status from getInputStream, ends
			// here with a null bitmap.
			return null;
		}



		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// The bitmap is stored on the FileNode so it outlives this row's recycling, and
				// later getView calls reuse it without a request.
				thumbview.mFileNode.mTmb = result.copy(result.getConfig(), true);
				thumbview.mThumbnail.setImageBitmap(thumbview.mFileNode.mTmb);
			} else {
				Log.d("getThumbnail", "getThumbnail = NULL");
				thumbview.mFileNode.mTmb = null;
			}
			thumbnailTaskList.remove(this);
			// Cleared so a later recycling of this row does not try to cancel a task that has
			// already finished.
			thumbview.mThumbnailTask = null;
		}

		@Override
		protected void onCancelled(Bitmap result) {
			Log.d("getThumbnail", "ONCANCEL");
			// Runs on the main thread after doInBackground has returned, which may already have
			// closed the stream and connection.
			thumbnailTaskList.remove(this);
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			super.onCancelled();
		}

	}

}
