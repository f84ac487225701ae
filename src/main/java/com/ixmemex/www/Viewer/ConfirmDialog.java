/*
 * A one-button dialog fragment that shows a title and message taken from a serializable argument,
 * then reports back through a listener when dismissed. newInstance stores the argument in the
 * fragment's arguments bundle, and onCreate reads it back into object. onCreateView inflates the
 * layout, wires the OK button and fills the text only when the argument is a
 * FileBrowserFragment.DialogAttr with one of three known tags. Pressing OK closes the dialog and,
 * if a listener was set, sends it the value 1.
 */
package com.ixmemex.www.Viewer;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmemex.www.FileBrowser.FileBrowserFragment;
import com.ixmemex.www.R;

import java.io.Serializable;

public class ConfirmDialog extends DialogFragment {
    public static final String TAG = ConfirmDialog.class.getSimpleName();
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same key for the argument
     * to come back.
     */
    private static final String ARGUMENT = "ARGUMENT";

    //region variable
    //###########################################################################################
    //# variable
    //###########################################################################################
    Object object = null;

    private TextView tv_title_text = null;
    private TextView tv_message = null;
    private LinearLayout ll_btn_ok = null;

    /**
     * Held only in this instance and not in the arguments, so a dialog recreated from saved state
     * has no listener until one is set again.
     */
    public OnDialogDismissListener onDialogDismissListener = null;
    //endregion

    //region interface
    //###########################################################################################
    //# interface
    //###########################################################################################
    public interface OnDialogDismissListener {
        /**
         * Receives which button closed the dialog; the only value sent here is 1, from OK.
         */
        public abstract void getDataFromDialog(int nSelect);
    }

    public void setOnDialogDismissListener(OnDialogDismissListener _onDialogDismissListener) {
        onDialogDismissListener = _onDialogDismissListener;
    }
    //endregion

    //region createDialog
    //###########################################################################################
    //# createDialog
    //###########################################################################################
    public static ConfirmDialog newInstance(Object object) {
        ConfirmDialog confirmDialog = new ConfirmDialog();

        // With a null argument no bundle is set, so object stays null and the layout keeps its
        // default texts.
        if(object != null) {
            Bundle args = new Bundle();
            // The argument must implement Serializable, or this cast throws ClassCastException.
            args.putSerializable(ARGUMENT, (Serializable) object);
            confirmDialog.setArguments(args);
        }

        return confirmDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments outlive a recreation, so a dialog made again from saved state keeps its
        // title and message.
        Bundle args = getArguments();
        if (args != null) {
            object = args.getSerializable(ARGUMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //remove title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set background transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The title-bar feature above is requested before this layout is inflated and attached.
        View view = inflater.inflate(R.layout.confirm_dialog, container, false);

        tv_title_text = (TextView) view.findViewById(R.id.tv_title_text);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        ll_btn_ok = (LinearLayout) view.findViewById(R.id.ll_btn_ok);

        setOnOkClick();

        // Any other argument type, or a tag matching none of the three cases, leaves the title and
        // message as the layout defines them.
        if(object instanceof FileBrowserFragment.DialogAttr) {
            FileBrowserFragment.DialogAttr dialogAttr = (FileBrowserFragment.DialogAttr) object;
            if(dialogAttr.getTag().equals("No Connection")) {
                setTitle(dialogAttr.getTitleText());
                setMessage(dialogAttr.getMessage());
            }
            else if(dialogAttr.getTag().equals("Check DHCP")) {
                setTitle(dialogAttr.getTitleText());

                // "Check DHCP" may come without a message; in that case the message view is hidden
                // rather than left blank.
                if(dialogAttr.getMessage() == null) {
                    tv_message.setVisibility(View.GONE);
                }
                else {
                    setMessage(dialogAttr.getMessage());
                }
            }
            else if(dialogAttr.getTag().equals("Camera mode error")) {
                setTitle(dialogAttr.getTitleText());
                setMessage(dialogAttr.getMessage());
            }
        }

        return view;
    }
    //endregion

    //region setTitle, setMessage
    //###########################################################################################
    //# setTitle, setMessage
    //###########################################################################################
    public void setTitle(int resId) {
        // Takes a string resource id, not text; it works only after onCreateView has set
        // tv_title_text.
        tv_title_text.setText(resId);
    }

    /**
     * Like setTitle, this needs onCreateView to have run first, because tv_message is null before
     * then.
     */
    public void setMessage(CharSequence message) {
        tv_message.setText(message);
    }
    //endregion

    //region OnClick
    //###########################################################################################
    //# OnClick
    //###########################################################################################
    public void setOnOkClick() {
        ll_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback can open new
                // UI without this dialog in the way.
                getDialog().dismiss();

                if(onDialogDismissListener != null) {
                    onDialogDismissListener.getDataFromDialog(1);
                }
            }
        });
    }
    //endregion
}
