/*
 * Lists one camera folder. onCreate reads the folder from the arguments, and onCreateView builds
 * the adapter around mFileList and calls loadFileList. LoadFileListTask then refills that same
 * list from FileBrowserModel's parse of the camera's reply. Closing the row popup chooses, through
 * a static clicked index, between a download and a delete. A delete is confirmed with
 * SubmenuDialogFragment and followed by a reload. A download streams the file into the app folder
 * through DownloadTask under a progress dialog.
 */
package com.ixmemex.www.FileBrowser;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.Control.SubmenuDialogFragment;
import com.ixmemex.www.FileBrowser.Model.FileBrowserModel;
import com.ixmemex.www.FileBrowser.Model.FileNode;
import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The files of one camera folder. A row's more icon offers Download, Delete and Cancel.
 */
public class FileBrowserFragment extends Fragment {
	private static final String ARGUMENT_FOLDER = "Folder";

	String mFolder = null;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place, never
	 * replaced.
	 */
	ArrayList<FileNode> mFileList = new ArrayList<FileNode>();
	FileListAdapter mFileListAdapter = null;
	ListView mFileListView = null;

	/**
	 * Opens folder, such as /SD/Normal. The first two arguments are not used: the only caller
	 * passes null.
	 */
	public static FileBrowserFragment newInstance(Object object, Object filter, String folder) {
		FileBrowserFragment fragment = new FileBrowserFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARGUMENT_FOLDER, folder);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFolder = getArguments().getString(ARGUMENT_FOLDER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The back arrow is shown, and the title is the folder's last segment: "/SD/Normal" shows
		// "Normal".
		View titleBar = getActivity().getWindow().findViewById(MainActivity.title_container);
		titleBar.findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		((TextView) titleBar.findViewById(R.id.tv_title)).setText(mFolder.substring(mFolder.lastIndexOf("/") + 1));

		View view = inflater.inflate(R.layout.folder_browser, container, false);
		mFileListView = (ListView) view.findViewById(R.id.folderList);
		mFileListAdapter = new FileListAdapter(this, inflater, mFileList);
		mFileListView.setAdapter(mFileListAdapter);
		// This runs on every view creation, including a return from the back stack, so the listing
		// is fetched again each time.
		loadFileList();
		return view;
	}

	void loadFileList() {
		URL url = CameraCommand.commandListFileUrl(mFolder);
		// With no Wi-Fi gateway the URL is null and the list stays as it was.
		if (url != null) {
			new LoadFileListTask().execute(url);
		}
	}

	private class LoadFileListTask extends CameraCommand.SendRequest {
		@Override
		protected void onPostExecute(String result) {
			// parseFileList gives null for a failed or non-OK reply. The list is cleared anyway,
			// so a failed reload shows an empty folder.
			ArrayList<FileNode> list = FileBrowserModel.parseFileList(result);
			mFileList.clear();
			if (list != null) {
				mFileList.addAll(list);
			}
			mFileListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts on the chosen row when the popup is dismissed, as LocalFileBrowserFragment does.
	 */
	public void showPopupWindow(final FileNode file) {
		int listItem[] = {R.string.label_download, R.string.label_delete, R.string.label_cancel};
		FileBrowserPopupWindow fileBrowserPopWin = new FileBrowserPopupWindow(getActivity(), file, listItem);
		fileBrowserPopWin.showAtLocation(mFileListView, Gravity.CENTER, 0, 0);
		fileBrowserPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The popup reports the choice through a static index. Resetting it to -1 keeps a
				// later dismissal without a click from repeating the last action. Index 2 (Cancel)
				// and -1 do nothing.
				int index = FileBrowserPopupWindow.getPopWinItemClickedIndex();
				FileBrowserPopupWindow.setPopWinItemClickedIndex(-1);
				if (index == 0) {
					download(file);
				} else if (index == 1) {
					confirmDelete(file);
				}
			}
		});
	}

	private void confirmDelete(final FileNode file) {
		// The name after the last '/' is used only in the question the dialog asks.
		String fileName = file.mName.substring(file.mName.lastIndexOf("/") + 1);
		DialogAttr warnAttr = new DialogAttr("warn tips", 0, R.string.warn_tips,
				String.format(getResources().getString(R.string.is_delete), fileName));
		SubmenuDialogFragment warningDlgFragment = SubmenuDialogFragment.newInstance(warnAttr);
		warningDlgFragment.show(getFragmentManager(), SubmenuDialogFragment.TAG);
		warningDlgFragment.setOnDialogDismissListener(new SubmenuDialogFragment.OnDialogDismissListener() {
			public void getDataFromDialog(int btnResult) {
				// Nothing is sent on Cancel (0) or when there is no gateway. The reload happens
				// whatever the camera answered, because onPostExecute ignores the result.
				URL url = CameraCommand.commandDelFileUrl(file.mName);
				if (btnResult == 1 && url != null) {
					new CameraCommand.SendRequest() {
						@Override
						protected void onPostExecute(String result) {
							loadFileList();
						}
					}.execute(url);
				}
			}
		});
	}

	/**
	 * Copies the file into MainActivity.getAppDir() under MyProgressDialog; its cancel button
	 * stops the download.
	 */
	private void download(FileNode file) {
		// A null URL means no dialog and no download.
		URL url = CameraCommand.fileUrl(file.mName);
		if (url == null) {
			return;
		}
		String fileName = file.mName.substring(file.mName.lastIndexOf("/") + 1);
		final MyProgressDialog progressDialog = new MyProgressDialog(getActivity());
		// The target is the app folder plus the file's last segment. FileOutputStream truncates,
		// so a local file with the same name is overwritten.
		final DownloadTask task = new DownloadTask(progressDialog, new File(MainActivity.getAppDir(), fileName));
		progressDialog.show();
		progressDialog.setTitle(fileName);
		progressDialog.setMax(100);
		progressDialog.setOnCancelClick(true);
		// This runs both when the user closes the dialog and when onPostExecute dismisses it; by
		// then the task has finished and cancel(false) does nothing. cancel(false) does not
		// interrupt the thread: the copy loop checks isCancelled between reads, so a stop takes
		// effect once the current read returns.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				task.cancel(false);
			}
		});
		task.execute(url);
	}

	/**
	 * Publishes the percentage done; a stopped or failed download leaves no file behind.
	 */
	private static class DownloadTask extends AsyncTask<URL, Integer, Boolean> {
		/**
		 * The class is static, so it reaches only the dialog and target passed to it.
		 */
		MyProgressDialog progressDialog;
		File target;

		DownloadTask(MyProgressDialog progressDialog, File target) {
			this.progressDialog = progressDialog;
			this.target = target;
		}

		@Override
		protected Boolean doInBackground(URL... params) {
			HttpURLConnection conn = null;
			boolean done = false;
			try {
				conn = (HttpURLConnection) params[0].openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				// getContentLength is -1 when the length is unknown; then no progress is published
				// and the bar stays at 0.
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(target);
				byte[] buf = new byte[8192];
				long received = 0;
				int count;
				while (!isCancelled() && (count = in.read(buf)) != -1) {
					out.write(buf, 0, count);
					received += count;
					if (total > 0) {
						// For example, 4096 of 16384 bytes gives 25. The product is computed in
						// long, so large files do not overflow.
						publishProgress((int) (received * 100 / total));
					}
				}
				out.close();
				in.close();
				// A cancel in mid-copy, or an exception before this line, leaves done false, and
				// the finally block then deletes the partial file.
				done = !isCancelled();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (!done) {
					target.delete();
				}
			}
			return done;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// onProgressUpdate runs on the UI thread, so the dialog can be updated directly.
			progressDialog.setProgress(values[0]);
			progressDialog.setProgressRatio(values[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// done is not checked: the dialog closes the same way on success and on failure, with
			// no message.
			progressDialog.dismiss();
		}
	}

	/**
	 * What a dialog shows: its tag, a title (a string id) and a message.
	 */
	public static class DialogAttr implements Serializable {
		/**
		 * A fixed id lets a DialogAttr saved in a fragment's arguments be read back after
		 * recreation.
		 */
		private static final long serialVersionUID = 1L;

		private final String tag;
		private final int titleText;
		private final String message;

		/** type is not used by any dialog: every caller passes 0. */
		public DialogAttr(String tag, int type, int titleText, String message) {
			this.tag = tag;
			this.titleText = titleText;
			this.message = message;
		}

		public String getTag() {
			return tag;
		}

		public int getTitleText() {
			return titleText;
		}

		public String getMessage() {
			return message;
		}
	}
}
