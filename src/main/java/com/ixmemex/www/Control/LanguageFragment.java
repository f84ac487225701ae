/*
 * Shows a full-screen list of languages, framed by two separator rows, through
 * LanguageMenuAdapter. It reuses the activity's title bar, setting the title and showing a Save
 * button that onDestroyView hides again. Tapping a language row marks only that row selected; Save
 * finds the selected row, applies the locale at the row index minus one, stores the row's text
 * resource id in Splash.currentLanguage and restarts the activity. The selection lives in the
 * LanguageMenu objects held by languagesMenuList, which is built once and kept while this fragment
 * instance lives.
 */
package com.ixmemex.www.Control;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;
import com.ixmemex.www.Splash;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends Fragment {
	
	public static final String TAG = LanguageFragment.class.getSimpleName();

	Context context = null;
	
	/**
	 * Belongs to the activity window, not to this fragment's view; onDestroyView uses it, so it
	 * must have been found in onCreateView first.
	 */
	View titleBar = null;
	
	/**
	 * Built on the first onCreateView and reused later, so a tapped but unsaved choice survives
	 * the view being rebuilt.
	 */
	List<LanguageMenu> languagesMenuList = null;
	LanguageMenuAdapter languageMenuAdapter = null;
	/**
	 * Twenty rows: index 0 and the last are separators, and rows 1 to 18 are languages, so row i
	 * uses mLocales[i - 1]. Each itemText is a string resource id, which is also what Save stores
	 * and what the start-up selection compares against. Both separators have id 0.
	 */
	LanguageMenu[] languageMenuItems = new LanguageMenu[] {
			new LanguageMenu(0, "split0", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT, 0, false, false),
			new LanguageMenu(1, "System default", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_default, true, false),
			new LanguageMenu(2, "English", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_English, false, false),
			new LanguageMenu(3, "Traditional Chinese", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_TChinese, false, false),
			new LanguageMenu(4, "Simplified Chinese", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_SChinese, false, false),
			new LanguageMenu(5, "Russian", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Russian, false, false),
			new LanguageMenu(6, "Spanish", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Spanish, false, false),
			new LanguageMenu(7, "Portugese", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Portuguese, false, false),
			new LanguageMenu(8, "French", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_French, false, false),
			new LanguageMenu(9, "Italian", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Italian, false, false),
			new LanguageMenu(10, "Germany", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Germany, false, false),
			new LanguageMenu(11, "Czech", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Czech, false, false),
			new LanguageMenu(12, "Japanese", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Japanese, false, false),
			new LanguageMenu(13, "Korean", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Korean, false, false),
			new LanguageMenu(14, "Latvijas", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Latvian, false, false),
			new LanguageMenu(15, "Polish", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Polish, false, false),
			new LanguageMenu(16, "Roman", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Romanian, false, false),
			new LanguageMenu(17, "Slovak", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Slovak, false, false),
			new LanguageMenu(18, "Ukrainian", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.label_language_Ukrainian, false, false),
			new LanguageMenu(0, "split0", CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT, 0, false, false)
			};
	Locale[] mLocales = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Order must match rows 1 to 18 of languageMenuItems. Reordering one without the other
		// applies the wrong locale.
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
		
		context = getActivity();
		
		// Assumes the host activity's window holds the MainActivity.title_container view with
		// tv_title and tv_save inside.
		titleBar = ((Activity) context).getWindow().findViewById(MainActivity.title_container);
		
		TextView tv_title = (TextView) titleBar.findViewById(R.id.tv_title);
		tv_title.setText(R.string.label_language);
		
		TextView tv_save = (TextView) titleBar.findViewById(R.id.tv_save);
		tv_save.setVisibility(TextView.VISIBLE);
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			// Set selected item
				for(int i = 1; i < languagesMenuList.size() - 1; i++) {
					if(languagesMenuList.get(i).getSelectedItem() == true) {

						MainActivity.setAppLocale(mLocales[i-1]);
						// Stores the row's string resource id, not a locale, so later screens
						// match on that id.
						Splash.currentLanguage = languagesMenuList.get(i).getItemText();
		    			
		    			// Finishing the activity and starting its own intent again reloads it in
		    			// the new locale; the loop stops after the first selected row.
		    			Intent intent = getActivity().getIntent();
		    			getActivity().finish();
		    			startActivity(intent);
						
						break;
					}
				}
			}
		});
		
		if (languagesMenuList == null) {
			languagesMenuList = new ArrayList<LanguageMenu>();
			
			for (LanguageMenu lm : languageMenuItems) {
				languagesMenuList.add(lm);
				
				// Set default selected item
				if(lm.getItemText() == Splash.currentLanguage) {
					lm.setSelectedItem(true);
				}
			}
		}
		
		View rootView = inflater.inflate(R.layout.languages_menu, container, false);

		ListView lv_language_menu = (ListView) rootView.findViewById(R.id.lv_languages_menu);
				
		// A new adapter is made for each view, but it shares the same list, so the selection flags
		// carry over.
		languageMenuAdapter = new LanguageMenuAdapter(getActivity(), languagesMenuList);
		lv_language_menu.setAdapter(languageMenuAdapter);
		lv_language_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a separator (position 0 or the last) leaves every language row
				// unselected, because no index in the loop matches.
				for(int i = 1; i < languagesMenuList.size() - 1 ; i++) {		// ignore first and last split
					LanguageMenu languageMenu = languagesMenuList.get(i);
					if(i == position) {
						languageMenu.setSelectedItem(true);
					} else {
						languageMenu.setSelectedItem(false);
					}
					languageMenuAdapter.notifyDataSetChanged();
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TextView tv_save = (TextView) titleBar.findViewById(R.id.tv_save);
		// The title bar outlives this fragment, so Save is hidden again to keep it off other
		// screens.
		tv_save.setVisibility(TextView.INVISIBLE);
	}
	
	/**
	 * One row of the language list; its position, not itemId, picks the locale, and itemText holds
	 * the label's string resource id.
	 */
	public class LanguageMenu {
		private int itemId;
		private String submenuTag;
		private CameraSettingsFragment.MENU_ITEM_TYPE itemType;
		private int itemText;
		/**
		 * True only for the "System default" row in the table above.
		 */
		private boolean isDefaultItem;
		/**
		 * Set at start-up from Splash.currentLanguage, then changed by row taps; Save reads it.
		 */
		private boolean isSelected;

		public LanguageMenu(int id, String tag, CameraSettingsFragment.MENU_ITEM_TYPE type, int itemText, boolean isDefaultItem, boolean isSelected) {
			itemId = id;
			submenuTag = tag;
			itemType = type;
			this.itemText = itemText;
			this.isDefaultItem = isDefaultItem;
			this.isSelected = isSelected;
		}
		
		public void setItemId(int itemId) {
			this.itemId = itemId;
		}
		
		public void setSubmenuTag(String tag) {
			this.submenuTag = tag;
		}
		
		public void setItemType(CameraSettingsFragment.MENU_ITEM_TYPE type) {
			this.itemType = type;
		}
		
		public void setItemText(int itemText) {
			this.itemText = itemText;
		}
		
		public void setDefaultItem(boolean isDefault) {
			this.isDefaultItem = isDefault;
		}
		
		public void setSelectedItem(boolean isChecked) {
			this.isSelected = isChecked;
		}
		
		public int getItemId() {
			return this.itemId;
		}
		
		public String getSubmenuTag() {
			return this.submenuTag;
		}
		
		public CameraSettingsFragment.MENU_ITEM_TYPE getItemType() {
			return this.itemType;
		}
		
		public int getItemText() {
			return this.itemText;
		}
		
		public boolean getDefaultItem() {
			return this.isDefaultItem;
		}
		
		public boolean getSelectedItem() {
			return this.isSelected;
		}
	}
	
}
