/*
 * Progress dialog that shows a custom layout instead of the stock one. Its title, message,
 * progress and max methods work on that layout's views, and the cancel row can be toggled between
 * dismissing the dialog and inactive.
 */
package com.ixmemex.www.FileBrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmemex.www.R;

public class MyProgressDialog extends ProgressDialog {
	Context context = null;
	
	public MyProgressDialog(Context context) {
		super(context);
		// Kept for inflating the layout and for reading colors in setOnCancelClick.
		this.context = context;
	}

    private TextView titleText = null;
    private TextView message = null;
    private LinearLayout cancelButton = null;
    private ProgressBar progressbar = null;
    private TextView progressRatio = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.my_progress_dlg, null);
        // Views must be looked up before setMessage runs, because the overridden setters write
        // straight into them.
        setContentView(view);
        
        initView(view);
              
        setMessage(view.getResources().getString(R.string.please_wait));
        
	}
	
	private void initView(View view) {
		titleText = (TextView) view.findViewById(R.id.tv_title_text);
		message = (TextView) view.findViewById(R.id.tv_message);
		cancelButton = (LinearLayout) view.findViewById(R.id.ll_btn_cancel);
		progressbar = (ProgressBar) view.findViewById(R.id.pb_progress);
		progressRatio = (TextView) view.findViewById(R.id.tv_ratio);
	}
    /**
     * set the formatted Title
     *
     * @param title
     */
	@Override
    public void setTitle(CharSequence title) {
    	titleText.setText(title);
    }
    
    /**
     * set the formatted Message
     *
     * @param message
     */
	@Override
    public void setMessage(CharSequence message) {
    	this.message.setText(message);
    }
    
    /**
     * set the formatted cancelButton
     *
     * @param clickable false: unclickable
     */
    public void setOnCancelClick(boolean clickable){
    	// When clickable, the row gets the selector background and a listener that dismisses the
    	// dialog; otherwise it gets the plain background and its listener is removed.
    	if(clickable) {
    		((TextView)cancelButton.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.aux_gray));
    		cancelButton.setBackgroundResource(R.drawable.dlg_only_one_btn_selector);
    		cancelButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
    	} else {
    		((TextView)cancelButton.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.bright_gray));
    		cancelButton.setBackgroundResource(R.drawable.dlg_only_one_btn_normal);
    		cancelButton.setOnClickListener(null);
    	}
    }

    @Override
    public void setProgress(int value) {
    	// The progress and max methods use the custom bar, not the ProgressDialog's own.
    	progressbar.setProgress(value);
    }

    /**
     * set the percentage of the progress
     *
     * @param ratio
     */
    public void setProgressRatio(String ratio) {
    	progressRatio.setText(ratio);
    }

    @Override
    public int getProgress() {
    	return progressbar.getProgress();
    }

    @Override
    public void setMax(int max) {
    	progressbar.setMax(max);
    }

    @Override
    public int getMax() {
    	return progressbar.getMax();
    }
}
