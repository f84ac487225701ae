/*
 * Lists the image and video files found in the app directory and lets the user open or delete
 * them. onResume starts LoadFileListTask: onPreExecute empties the shared list and selection,
 * doInBackground scans the directory and keeps files whose extension maps to a known
 * FileNode.Format, and onPostExecute refills mFileList, updates the title count and shows either
 * the list or the empty placeholder. Tapping a row opens a jpeg or mov file through a FileProvider
 * content URI. A long press shows a delete/cancel popup, then a confirmation dialog, then deletes
 * the file and rescans. A progress spinner in the activity title tracks the scan, but is drawn
 * only between onResume and onPause.
 */
package com.ixmemex.www.FileBrowser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmemex.www.Control.SubmenuDialogFragment;
import com.ixmemex.www.FileBrowser.Model.FileBrowserModel;
import com.ixmemex.www.FileBrowser.Model.FileNode;
import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalFileBrowserFragment extends Fragment {
	
	private final String TAG = LocalFileBrowserFragment.class.getSimpleName();
	private LocalFileListAdapter mFileListAdapter; 
	/**
	 * Shared with the adapter and never reassigned; it is changed in place and followed by
	 * notifyDataSetChanged so the adapter sees each change.
	 */
	private ArrayList<FileNode> mFileList = new ArrayList<FileNode>();
	private TextView mFileListTitle;
	private Button mOpenButton, mDeleteButton;
	/**
	 * The Open and Delete buttons act on this selection, and every reload empties it.
	 */
	private List<FileNode> mSelectedFiles = new LinkedList<FileNode>();
	LinearLayout ll_image_container = null;
	ListView fileListView;
	/**
	 * mDirectory and mItems are cached so the title can be rebuilt as "<disk> / Snooper (N
	 * <items>)" after each scan.
	 */
	String mDirectory = null;
	String mItems = null;
	/**
	 * Reused while it is showing and set back to null on dismiss, so the next long press builds a
	 * popup for the newly pressed file.
	 */
	FileBrowserPopupWindow fileBrowserPopWin = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
        
        /*
         * set the text for the main Activity title bar
         */
 		View mTitleView = ((Activity)context).getWindow().findViewById(MainActivity.title_container);
 		ImageView iv_back = (ImageView) mTitleView.findViewById(R.id.iv_back);
 		iv_back.setVisibility(View.VISIBLE);
         TextView tv  = (TextView)mTitleView.findViewById(R.id.tv_title) ;
         tv.setText(R.string.local_files);   
        
        View view = inflater.inflate(R.layout.local_browser, container, false);
        
		mFileListAdapter = new LocalFileListAdapter(this, inflater, mFileList);
				
		mFileListTitle = (TextView)view.findViewById(R.id.browserTitle);
		mDirectory = getResources().getString(R.string.disk) + " / Snooper";
        mItems = getActivity().getResources().getString(R.string.label_items);
		// The count shows 0 until the first scan finishes and rewrites the title.
		mFileListTitle.setText(mDirectory + " (0 " + mItems + ")");
		
		fileListView = (ListView)view.findViewById(R.id.browserList);
		fileListView.setAdapter(mFileListAdapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileNode fileNode = mFileList.get(position);
				Log.e(TAG, "position="+ position +  "ID="+ id);
				
				if (fileNode != null) {
					// The file to open is taken from the row's ViewTag; the node at position in
					// mFileList is only checked for null.
					ViewTag vt = (ViewTag)view.getTag();
					if (vt != null) {
						FileNode fn = vt.mFileNode;
						File file = new File(fn.mName);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if(fn.mFormat == FileNode.Format.mov){
							// Builds a content URI with the authority "<package>.provider" and
							// grants the viewer read access to it. Format mov covers both .mov and
							// .3gp files, as classified in doInBackground.
							Uri fileUri = FileProvider.getUriForFile(getActivity(),
									getActivity().getApplicationContext().getPackageName() + ".provider",
									file);
							intent.setDataAndType(fileUri, "video/3gp");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						} else if (fn.mFormat == FileNode.Format.avi) {

						}else if(fn.mFormat == FileNode.Format.jpeg){
							Uri fileUri = FileProvider.getUriForFile(getActivity(),
									getActivity().getApplicationContext().getPackageName() + ".provider",
									file);
							intent.setDataAndType(fileUri, "image/jpeg");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						}
					}
				}
			}
		});    
		
		fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long l) {
				// Returning true marks the long press as handled, so the item click does not also
				// fire.
				ViewTag vt = (ViewTag)view.getTag();
				
				if (vt != null) {
					FileNode fn = vt.mFileNode;
					showPopupWindow(fn);
				}
				return true;					
			}
		});
		
		ll_image_container = (LinearLayout) view.findViewById(R.id.ll_image_container);
		mOpenButton = (Button) view.findViewById(R.id.browserOpenButton);
		mOpenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only when exactly one file is selected; in every case the selection is then
				// cleared and both buttons disabled.
				if(mSelectedFiles.size() == 1) {
					FileNode fn = mSelectedFiles.get(0);
					File file = new File(fn.mName);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if(fn.mFormat == FileNode.Format.mov){
						intent.setDataAndType(Uri.fromFile(file), "video/3gp");
						startActivity(intent);
					} else if (fn.mFormat == FileNode.Format.avi) {

					}else if(fn.mFormat == FileNode.Format.jpeg){
						intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
						startActivity(intent);
					}
				}
				mSelectedFiles.clear();
				mOpenButton.setEnabled(false);
				mDeleteButton.setEnabled(false);
			}
		});
		
		mDeleteButton = (Button) view.findViewById(R.id.browserDeleteButton);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result of each delete is ignored; the rescan below shows whatever files
				// remain.
				for (FileNode fn : mSelectedFiles){  
					File file=new File(fn.mName);
					file.delete(); 
                }
				
				new LoadFileListTask().execute();
			}
		});
		
		return view;
    }
    
    
	public void showPopupWindow(final FileNode file) {   
	
        // Index 0 is delete and index 1 is cancel, matching the switch in onDismiss.
        int listItem[] = {R.string.label_delete, R.string.label_cancel};
		if(fileBrowserPopWin == null) {
			fileBrowserPopWin = new FileBrowserPopupWindow(getActivity(), file, listItem);
			fileBrowserPopWin.showAtLocation(fileListView,Gravity.CENTER, 0, 0);  
		} else {
			// A popup that is already showing is not shown again, but its dismiss listener below
			// is still replaced and bound to this file.
			if(!fileBrowserPopWin.isShowing())
				fileBrowserPopWin.showAtLocation(fileListView,Gravity.CENTER, 0, 0);  
		}
		
		fileBrowserPopWin.setOnDismissListener(new PopupWindow.OnDismissListener()  
		{  
			@Override  
			public void onDismiss() {  
				// The popup stores the clicked index in static state, which is read here once it
				// closes.
				switch(FileBrowserPopupWindow.getPopWinItemClickedIndex()) {  
				case 0:  //delete
					// Takes the text after the last slash, e.g. "/dir/a.jpg" becomes "a.jpg"; with
					// no slash, lastIndexOf gives -1 and the whole name is kept.
					String fileName = file.mName.substring(file.mName.lastIndexOf("/") + 1);
					String strIsDel = String.format(getResources().getString(R.string.is_delete), fileName);
					FileBrowserFragment.DialogAttr warnAttr = new FileBrowserFragment.DialogAttr("warn tips", 0, R.string.warn_tips, 
							strIsDel);
					SubmenuDialogFragment warningDlgFragment = SubmenuDialogFragment.newInstance(warnAttr); 					
					warningDlgFragment.show(getFragmentManager(), SubmenuDialogFragment.TAG);
					warningDlgFragment.setOnDialogDismissListener(new SubmenuDialogFragment.OnDialogDismissListener() {
					public void getDataFromDialog(int btnResult) {
							switch(btnResult) {
								// Only result 1 deletes the file; any other result leaves it in
								// place.
								case 1: {
									// Resets the static index so a later dismiss is not read as
									// another delete.
									FileBrowserPopupWindow.setPopWinItemClickedIndex(-1);
									String f = file.mName;
									File file = new File(f);
									file.delete();
									Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
									new LoadFileListTask().execute();									
								}		
								break;
								default:
								break;
							}						
						}
					});
					break;  
				default:  
					// Cancel, or closing the popup without a choice, also resets the index.
					FileBrowserPopupWindow.setPopWinItemClickedIndex(-1);
					break;  
				}   
				fileBrowserPopWin = null;
			}
		});
    } 
	

	/* 
	 *	show waiting indicator on the title bar.
	 */
	private void setWaitingState(boolean waiting) {
		// Acts only on a change, so repeated calls with the same value do nothing.
		if(mWaitingState != waiting) {
			mWaitingState = waiting;
			setWaitingIndicator(mWaitingState, mWaitingVisible);
		}
	}
	
	private boolean mWaitingState = false;
	private boolean mWaitingVisible = false;

	/**
	 * While not visible, the state is only stored, and restoreWaitingIndicator applies it later.
	 */
	private void setWaitingIndicator(boolean waitingState, boolean visibilityState) {
		if(visibilityState){
			Activity activity = getActivity();
			if(activity != null) {
				activity.setProgressBarIndeterminate(true);
				activity.setProgressBarIndeterminateVisibility(waitingState);
			}
		}
	}
    
	
	private void clearWaitingIndicator() {
		mWaitingVisible = false;
		// Passes true for visibility so the spinner is hidden even though the flag was just
		// cleared.
		setWaitingIndicator(false, true);
	}
	
	
	private void restoreWaitingIndicator() {
		mWaitingVisible = true;
		setWaitingIndicator(mWaitingState, true);
	}
	
	
    @Override
    public void onResume() {
		// Runs before the scan starts, so the spinner that onPreExecute turns on is drawn.
		restoreWaitingIndicator();
		// The serial executor runs reloads one after another, and each result replaces mFileList.
		new LoadFileListTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    	super.onResume();
    }
    
    
    @Override
    public void onPause() {
		clearWaitingIndicator();
    	super.onPause();
    }
    
    
    private class LoadFileListTask extends AsyncTask<Integer, Integer, ArrayList<FileNode>> {

		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			// Runs on the UI thread, so old rows disappear before the background scan begins.
			mFileList.clear();
			mFileListAdapter.notifyDataSetChanged();
			mSelectedFiles.clear();
			mDeleteButton.setEnabled(false);
			mOpenButton.setEnabled(false);
			Log.i(TAG,"pre execute");	
			super.onPreExecute();
		}

		@Override
		protected ArrayList<FileNode> doInBackground(Integer... params) {
			File file = MainActivity.getAppDir();
 			// listFiles gives null when the path is not a readable directory; the task then
 			// returns null and the empty placeholder is shown.
 			File[] fileList = file.listFiles();
 			ArrayList<FileNode> list = new ArrayList<FileNode>();
 			if(fileList == null)
 				list = null;	
 			else{
				for(File f : fileList ){
						String name = f.getName();
						Log.i("LOCAL FILE", "list file name  : " + name);
						// Takes the text after the last dot, e.g. "clip.MOV" gives "MOV", which
						// maps to mov; a name with no dot yields the whole name.
						String format = name.substring(name.lastIndexOf(".")+1);
						String access = (f.canRead() ? "r" : "") + (f.canWrite() ? "w" : "");
						long size = f.length();  
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
						String time = sdf.format(new Date(f.lastModified()));
						// The value all marks an unsupported extension, and files of that type are
						// left out of the list.
						FileNode.Format fileFormat = FileNode.Format.all;
	
						if (format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("jpg")) {
							fileFormat = FileNode.Format.jpeg;
						} else if (format.equalsIgnoreCase("avi")) {
							fileFormat = FileNode.Format.avi;
						} else if (format.equalsIgnoreCase("mov") || format.equalsIgnoreCase("3gp")) {
							fileFormat = FileNode.Format.mov;
						} else if (format.equalsIgnoreCase("mp4")) {
							fileFormat = FileNode.Format.mp4;
						} 
						
						if (fileFormat != FileNode.Format.all) {
							FileNode fileNode;
							try {
								// Stores the full path, which the open and delete handlers turn
								// back into a File; a ModelException skips only this file.
								fileNode = new FileNode(f.getPath(), fileFormat, null, size, access, time);
								list.add(fileNode);
							} 
							catch (FileBrowserModel.ModelException e) {
								e.printStackTrace();
							}
						} 
					}//end for
 			}
			
			return list;
		}   
		
		protected void onPostExecute(ArrayList<FileNode> result) {
			Log.i(TAG,"post exec");
			// A null result means the directory could not be listed; the title is left as it was.
			if(result == null) {
			    fileListView.setVisibility(View.GONE);
			    ll_image_container.setVisibility(View.VISIBLE);
			    setWaitingState(false);
			} else {			
				// Each scan's result replaces the list, as a reload may start before another ends.
				mFileList.clear();
				mFileList.addAll(result);
				mFileListAdapter.notifyDataSetChanged();
				mFileListTitle.setText(mDirectory + " (" + mFileList.size() + " " + mItems + ")");
				
				if (mFileList == null) {
				     fileListView.setVisibility(View.GONE);
				     ll_image_container.setVisibility(View.VISIBLE);
				} else {
					if(mFileList.size() == 0){
					     fileListView.setVisibility(View.GONE);
					     ll_image_container.setVisibility(View.VISIBLE);
					}else{
					     ll_image_container.setVisibility(View.GONE);
					     fileListView.setVisibility(View.VISIBLE);					
					}
				}
				setWaitingState(false);
				
				super.onPostExecute(result);
			}
		}
    }

}
