/*
 * A yes/no dialog. newInstance stores the given object in the arguments, onCreate reads it back,
 * and onCreateView fills in the title and message when the object is a
 * FileBrowserFragment.DialogAttr. The listener is a plain field, not part of the arguments, so a
 * dialog the system recreates has none and its buttons only dismiss it. CameraSettingsSendRequest
 * is a separate reply handler that toasts whether the camera took a setting.
 */
package com.ixmemex.www.Control;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.FileBrowser.FileBrowserFragment;
import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;

import java.io.Serializable;

/**
 * Asks the question of a FileBrowserFragment.DialogAttr: OK hands 1 to the listener, Cancel 0;
 * both dismiss.
 */
public class SubmenuDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = SubmenuDialogFragment.class.getSimpleName();
	private static final String ARGUMENT = "ARGUMENT";

	Object object = null;
	public OnDialogDismissListener onDialogDismissListener = null;

	public interface OnDialogDismissListener {
		public void getDataFromDialog(int nSelect);
	}

	public void setOnDialogDismissListener(OnDialogDismissListener listener) {
		onDialogDismissListener = listener;
	}

	public static SubmenuDialogFragment newInstance(Object object) {
		SubmenuDialogFragment fragment = new SubmenuDialogFragment();
		if (object != null) {
			Bundle args = new Bundle();
			// The object must be Serializable, or this cast throws ClassCastException. A null
			// object sets no arguments, so the layout's own texts are shown.
			args.putSerializable(ARGUMENT, (Serializable) object);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments outlive a recreation, so a dialog made again keeps its title and message.
		Bundle args = getArguments();
		if (args != null) {
			object = args.getSerializable(ARGUMENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no title feature and a transparent window background, only the inflated layout is
		// visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.submenu_dialog, container, false);
		// Objects of any other type are accepted but show nothing.
		if (object instanceof FileBrowserFragment.DialogAttr) {
			FileBrowserFragment.DialogAttr dialogAttr = (FileBrowserFragment.DialogAttr) object;
			((TextView) view.findViewById(R.id.tv_title_text)).setText(dialogAttr.getTitleText());
			((TextView) view.findViewById(R.id.tv_message)).setText(dialogAttr.getMessage());
		}
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		getDialog().dismiss();
		if (onDialogDismissListener != null) {
			// Any clicked view that is not btn_ok counts as Cancel and reports 0.
			onDialogDismissListener.getDataFromDialog(v.getId() == R.id.btn_ok ? 1 : 0);
		}
	}

	/**
	 * Tells the user whether the camera took the setting: it answers "0\nOK\n" when it did.
	 */
	public static class CameraSettingsSendRequest extends CameraCommand.SendRequest {
		@Override
		protected void onPostExecute(String result) {
			// The application context still works after the screen that sent the request is gone.
			// It is null only until MainActivity.onCreate has run.
			Context context = MainActivity.getAppContext();
			if (context == null) {
				return;
			}
			// A null result covers both a failed connection and a non-200 answer.
			boolean taken = result != null && result.startsWith(CameraCommand.REPLY_OK);
			Toast.makeText(context, taken ? R.string.setting_success : R.string.setting_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
