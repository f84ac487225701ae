/*
 * Shows a dialog with a radio list of languages, filled from a TheMiscFragment.TheMiscMenu passed
 * in as a serializable argument. newInstance stores the object in the arguments, onCreate reads it
 * back, and onCreateView builds the locale table and one radio button per submenu text when the
 * submenu tag is "Language". OK finds the checked button, stores its tag as the selection, applies
 * the locale at the same index, records Splash.currentLanguage, restarts the host activity with
 * its own intent, notifies the listener and dismisses. Cancel only dismisses.
 */
package com.ixmemex.www.Control;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;
import com.ixmemex.www.Splash;

import java.io.Serializable;
import java.util.Locale;

public class LanguageDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = LanguageDialogFragment.class.getSimpleName();
    /**
     * Bundle key used both when newInstance writes the argument and when onCreate reads it.
     */
    private static final String ARGUMENT = "Argument";

    Context context = null;
    /**
     * Stays null when newInstance got null; then the title and radio list are left unfilled and OK
     * only dismisses.
     */
    Object object = null;
    /**
     * Not saved in the arguments, so callers must set it after each newInstance.
     */
    public OnDialogDismissListener onDialogDismissListener = null;
    /**
     * Rebuilt in each onCreateView; entry i belongs to the radio button that is the group's child
     * i.
     */
    Locale[] mLocales = null;
    
    /* Interface for dismissing dialog */
    public interface OnDialogDismissListener {
    	public void getDataFromDialog (int selectedItem);
    }
    
    public void setOnDialogDismissListener (OnDialogDismissListener od) {
    	onDialogDismissListener = od;
    }
	
	/**
	 * The argument is cast to Serializable, so a non-null object that does not implement it throws
	 * ClassCastException here; with null no arguments are set at all.
	 */
	public static LanguageDialogFragment newInstance(Object ro) {
		LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
        
        if (ro != null) {

            Bundle args = new Bundle();
            args.putSerializable(ARGUMENT, (Serializable) ro);

            languageDialogFragment.setArguments(args);
        }
        
        return languageDialogFragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The arguments outlive a recreation, so the argument is read on every creation
        Bundle args = getArguments();

        if (args != null) {
            object = args.getSerializable(ARGUMENT);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

    	context = getActivity();
		// Eighteen locales with the system default first; the OK handler uses the checked child's
		// index here, so the submenu texts must come in this order and number no more than
		// eighteen, or the lookup runs past the array.
		mLocales = new Locale[]{
				MainActivity.getDefaultLocale(),
				Locale.ENGLISH,
				Locale.TRADITIONAL_CHINESE,
				Locale.SIMPLIFIED_CHINESE,
				new Locale("ru", "RU"),		// Russian
				new Locale("es", "ES"),		// Spanish 
				new Locale("pt", "PT"),		// Portuguese
				Locale.FRANCE,				// French
				Locale.ITALY,				// Italian
				Locale.GERMANY,				// German
				new Locale("cs", "CZ"),		// Czech
				Locale.JAPAN,				// Japanese
				Locale.KOREA,				// Korean
				new Locale("lv", "LV"),		// Latvijas
				new Locale("pl", "PL"),		// Polish
				new Locale("ro", "RO"),		// Romanian
				new Locale("sk", "SK"),		// Slovak
				new Locale("uk", "UA")		// Ukrainian
		};
		
		// Must come before the dialog sets its content; the transparent window background leaves
		// only the inflated layout visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
    	View view = inflater.inflate(R.layout.fragment_language, container, false);
    	
        final RadioGroup rg_items = (RadioGroup) view.findViewById(R.id.ll_items_container);
        
        TextView tv_title_text;
    	// The title is set for any TheMiscMenu, but the radio list is only filled when the submenu
    	// tag is "Language" (case ignored).
    	if(object instanceof TheMiscFragment.TheMiscMenu) {
            final TheMiscFragment.TheMiscSubmenu theMiscSubmenu = ((TheMiscFragment.TheMiscMenu)object).theMiscSubmenu;
            tv_title_text = (TextView) view.findViewById(R.id.tv_title_text);
            tv_title_text.setText(theMiscSubmenu.getSubmenuTitle());
            
            if(theMiscSubmenu.getSubmenuTag().equalsIgnoreCase("Language")) {
            	for(int i = 0; i < theMiscSubmenu.getSubmenuText().length; i++) {
                    RadioButton radioButton = new RadioButton(getActivity());
                    // Ids come from TheMiscFragment.ids by position, so that array needs at least
                    // as many entries as there are texts and they must differ, since the click
                    // handler tells buttons apart by id.
                    radioButton.setId(TheMiscFragment.ids[i]);
                    RadioGroup.LayoutParams rprms=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    		RadioGroup.LayoutParams.WRAP_CONTENT);
                    
                    radioButton.setLayoutParams(rprms);
                    radioButton.setPadding(10, 0, 10, 0);
                    radioButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    radioButton.setText(theMiscSubmenu.getSubmenuText()[i]);
                    // The text value is kept as the tag and later cast to Integer, so the submenu
                    // texts must be Integer values such as string resource ids.
                    radioButton.setTag(theMiscSubmenu.getSubmenuText()[i]);

                    radioButton.setTextColor(Color.BLACK);
                    // Hides the standard left-hand radio circle and draws the radio drawable on
                    // the right of the text instead.
                    radioButton.setButtonDrawable(getResources().getDrawable(R.color.transparent));
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    		getResources().getDrawable(android.R.drawable.btn_radio), null);
                    /* Move radiobutton to right corner */
                	final float scale = getResources().getDisplayMetrics().density;
                    // Example: at density 2.0 the gap is 80 × 2.0 = 160 pixels.
                    radioButton.setCompoundDrawablePadding((int)(80*scale));	//dps to display pixels
                    
    				/* set default item to bold style */
                    if(theMiscSubmenu.getDefaultItem() == theMiscSubmenu.getSubmenuText()[i]) {
                    	radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
        			/* set the radio button to checked that about to display */
                    if(theMiscSubmenu.getSelectedItem() == theMiscSubmenu.getSubmenuText()[i]) {
                        radioButton.setChecked(true);
                    }
                    // Each button unchecks every other child itself and stores the clicked
                    // button's tag as the submenu's selection, so exactly one stays checked.
                    radioButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioButton chk = (RadioButton) v;
							for (int i = 0; i < rg_items.getChildCount();i++)
	                        {
	                            RadioButton rb = (RadioButton)rg_items.getChildAt(i);
	                            if (rg_items.getChildAt(i).getId() == v.getId())
	                            {
	                            	chk.setChecked(true);
	                    			/* Get the checked item */
	                    			theMiscSubmenu.setSelectedItem((Integer)chk.getTag());
	                            }
	                            else
	                            {
	                            	rb.setChecked(false);
	                            }
	                        }
						}
					});
                    rg_items.addView(radioButton);
                }
            }
        }
    	
    	Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		// Both buttons go to this fragment's onClick, which tells them apart by view id.
		btn_ok.setOnClickListener(this);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
    	return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
	    	if(object instanceof TheMiscFragment.TheMiscMenu) {
	            TheMiscFragment.TheMiscMenu theMiscMenu = (TheMiscFragment.TheMiscMenu)object;
	            TheMiscFragment.TheMiscSubmenu theMiscSubmenu = theMiscMenu.theMiscSubmenu;
	    		if(theMiscSubmenu.getSubmenuTag().equalsIgnoreCase("Language")) {
	    			// The group is found again through the dialog; the checked child's index i is
	    			// the index into mLocales.
	    			final RadioGroup rg_items = (RadioGroup) getDialog().findViewById(R.id.ll_items_container);
					/* Get the checked item */
	    			for (int i = 0; i < rg_items.getChildCount(); i++) {
						RadioButton rb = (RadioButton)rg_items.getChildAt(i);
						if (rb.isChecked()) {
			    			theMiscSubmenu.setSelectedItem((Integer)rb.getTag());
			    			// Example: if the third button (i = 2) is checked,
			    			// Locale.TRADITIONAL_CHINESE is applied.
			    			MainActivity.setAppLocale(mLocales[i]);
			    			Splash.currentLanguage = theMiscSubmenu.getSelectedItem();
			    			
			    			// Finishing the activity and starting its own intent again rebuilds it
			    			// so its text is loaded for the new locale.
			    			Intent intent = getActivity().getIntent();
			    			getActivity().finish();
			    			startActivity(intent);
	    				}
	    			}
	    		}
	    		// A dialog made again from saved state has no listener until it is set again.
	    		if (onDialogDismissListener != null) {
	    			// Passes the submenu's selection, which is unchanged if no button was checked.
	    			onDialogDismissListener.getDataFromDialog(theMiscSubmenu.getSelectedItem());
	    		}
	    	}
	    	// OK always dismisses, whether or not a language was applied.
	    	getDialog().dismiss();
			break;
		case R.id.btn_cancel:
			getDialog().dismiss();
			break;
		default: 
			break;
		}
	}
	
}
