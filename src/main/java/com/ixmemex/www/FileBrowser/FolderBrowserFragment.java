/*
 * Lists folder names passed in as a serialized ArrayList of strings and opens a
 * FileBrowserFragment for the tapped folder. newInstance stores the list in the fragment's
 * arguments, and onCreate reads it back into both object and folderList. onCreateView then shows
 * the activity's back button and title and binds the list through FolderListAdapter. A tap adds
 * the file browser through MainActivity.addFragment with this fragment as the first argument.
 */
package com.ixmemex.www.FileBrowser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderBrowserFragment extends Fragment{
	private static final String ARGUMENT = "Argument";
	Object object = null;
	ListView mFolderListView = null;
	FolderListAdapter mFolderListAdapter = null;
	ArrayList<String> folderList = new ArrayList<String>();
	
	public static FolderBrowserFragment newInstance(Object obj) {
		FolderBrowserFragment folderFragment = new FolderBrowserFragment();
		// With a null obj no arguments are set, so object stays null and folderList stays empty.
		if (obj != null) {
			Bundle bundle = new Bundle();
			// The cast needs obj to be Serializable, and onCreate casts it back to
			// ArrayList<String>, so callers pass such a list.
			bundle.putSerializable(ARGUMENT, (Serializable) obj);
			folderFragment.setArguments(bundle);
		}
		return folderFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments outlive a recreation, so they are read when restoring from saved state too.
		Bundle bundle = getArguments();
		if (bundle != null) {
			object = bundle.getSerializable(ARGUMENT);
			if (object != null) {
				folderList = (ArrayList<String>) object;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// The title bar is looked up in the hosting activity's window by
		// MainActivity.title_container, so this fragment relies on being shown in that activity.
		View titleBar = ((Activity) context).getWindow().findViewById(MainActivity.title_container);
		ImageView iv_back = (ImageView) titleBar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        ((TextView) titleBar.findViewById(R.id.tv_title)).setText(R.string.device_files);
        
		View view = inflater.inflate(R.layout.folder_browser, container, false);
		mFolderListView = (ListView) view.findViewById(R.id.folderList);
		mFolderListView.addFooterView(new View(context));
		mFolderListAdapter = new FolderListAdapter(getActivity(), (ArrayList<String>) object);
		mFolderListView.setAdapter(mFolderListAdapter);
		mFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (folderList != null) {
					// Rows match folderList one to one, so the position selects the folder string
					// handed to the file browser.
					Fragment fragment = FileBrowserFragment.newInstance(null, null, folderList.get(position));
					MainActivity.addFragment(FolderBrowserFragment.this, fragment);
				}
			}
		});
		return view;
	}
}
