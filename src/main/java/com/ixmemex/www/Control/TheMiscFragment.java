/*
 * Shows an "other settings" list. It sets the title bar, fills theMiscMenuList once from the
 * theMiscMenuItems array, and hands that list to TheMiscMenuAdapter. Each entry is a TheMiscMenu
 * whose id is a THE_MISC_MENU_ID ordinal, with MENU_SPLIT rows separating groups of MENU_ITEM
 * rows. The click listener only looks up the clicked entry's id. TheMiscMenu and TheMiscSubmenu
 * are Serializable holders of resource ids, indices and flags.
 */
package com.ixmemex.www.Control;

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
import java.util.List;

public class TheMiscFragment extends Fragment {
	
	private final String TAG = TheMiscFragment.class.getSimpleName();
	private final boolean DEBUG = false;
	private final boolean useDlg = false;
	
	/* Argument */
	private static final String ARGUMENT = "ARGUMENT";
	private Object object = null;
	
	public static final String LANGUAGE = "Language";
	public static final int ids[] = {R.id.rl_item_container1, R.id.rl_item_container2,
									 R.id.rl_item_container3, R.id.rl_item_container4,
									 R.id.rl_item_container5, R.id.rl_item_container6,
									 R.id.rl_item_container7, R.id.rl_item_container8,
									 R.id.rl_item_container9, R.id.rl_item_container10,
									 R.id.rl_item_container11, R.id.rl_item_container12,
									 R.id.rl_item_container13, R.id.rl_item_container14,
									 R.id.rl_item_container15, R.id.rl_item_container16,
									 R.id.rl_item_container17, R.id.rl_item_container18};

	/**
	 * Built once per fragment instance and kept when the view is recreated, so changes to its
	 * entries last as long as the fragment.
	 */
	List<TheMiscMenu> theMiscMenuList = null;
	TheMiscMenuAdapter theMiscMenuAdapter = null;
	
	/*MENU ID*/
	enum THE_MISC_MENU_ID {
		/*Split 0*/    SPLIT0,
		/*ITEM 1*/     GPS_SATELLITE_NUM,
		/*Split 1*/    SPLIT1,
		/*ITEM 2*/     DEVICE_CARD_CAPACITY,
		/*ITEM 3*/     DEVICE_CARD_AVAILABLE,
		/*Split 2*/    SPLIT2,
		/*ITEM 4*/     FW_VERSION,
		/*ITEM 5*/     APP_VERSION
	}

	/**
	 * A non-null argument must implement Serializable or the cast throws ClassCastException. A
	 * null argument leaves the fragment without arguments.
	 */
	public static TheMiscFragment newInstance(Object object){
		TheMiscFragment fragment = new TheMiscFragment();
		
		if(object != null){
			Bundle args = new Bundle();
			args.putSerializable(ARGUMENT, (Serializable)object);
			fragment.setArguments(args);
		}
		return fragment; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments are read only when there is no saved state, so after a restore object stays
		// null.
		if(savedInstanceState == null){
			Bundle b = getArguments();
			if(b != null){
				object = b.getSerializable(ARGUMENT);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Context context = getActivity();
        
		// The title bar is found in the host activity's window, so the fragment must be attached
		// to an Activity. It shows the back arrow and the other_settings title.
		View titleBar = ((Activity) context).getWindow().findViewById(MainActivity.title_container);
		ImageView iv_back = (ImageView)titleBar.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView)titleBar.findViewById(R.id.tv_title);
		tv_title.setText(R.string.other_settings);
		
		View view = inflater.inflate(R.layout.fragment_the_misc, container, false);
		
		/***************************************************************
		 * Set default display items
		 * *************************************************************/
		if(theMiscMenuList == null){
			// The list holds the same TheMiscMenu objects as theMiscMenuItems, not copies, so
			// editing an entry through the list also changes the array element.
			theMiscMenuList = new ArrayList<TheMiscMenu>();
			for(TheMiscMenu menu : theMiscMenuItems){
				theMiscMenuList.add(menu);
			}
		}
		
		/***************************************************************
		 * Initialize display view according to meta data of menu item 
		 * *************************************************************/
		ListView lv_the_misc_menu = (ListView)view.findViewById(R.id.lv_the_misc_menu);
		// Adds an empty view after the last menu row; it is added before setAdapter is called.
		lv_the_misc_menu.addFooterView(new View(context));
		theMiscMenuAdapter = new TheMiscMenuAdapter(getActivity(), theMiscMenuList);
		lv_the_misc_menu.setAdapter(theMiscMenuAdapter);
		lv_the_misc_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used as a direct index into theMiscMenuList; this relies on the
				// list having no header rows.
				TheMiscMenu item = theMiscMenuList.get(position);
				// Ids equal positions here because theMiscMenuItems lists its entries in enum
				// order. For example, position 1 gives id 1, which is GPS_SATELLITE_NUM.
				int itemId = item.getItemId();
				
				// no item reacts to a click
				if(itemId == THE_MISC_MENU_ID.APP_VERSION.ordinal()
						|| itemId == THE_MISC_MENU_ID.FW_VERSION.ordinal()
						|| itemId == THE_MISC_MENU_ID.DEVICE_CARD_CAPACITY.ordinal()
						|| itemId == THE_MISC_MENU_ID.DEVICE_CARD_AVAILABLE.ordinal()
						|| itemId != THE_MISC_MENU_ID.GPS_SATELLITE_NUM.ordinal()){
					return;
				}
			}
		});
		
		return view;
	}

	/**************************************************************************************
	 * Misc menu item
	 **************************************************************************************/
	public static class TheMiscMenu implements Serializable{

		private static final long serialVersionUID = 1L;
		
		private int itemId;										//1. ID of item
		/**
		 * Package-private, unlike the fields around it, so code in this package can set it
		 * directly as well as through setItemType.
		 */
		CameraSettingsFragment.MENU_ITEM_TYPE itemType;		 	//2. Type of Item
		private int itemText;									//3. Item name
		private boolean dispSubitem;							//4. Display submenu item
		private int curSubmenu;									//5. Type of current submenu
		private int indIcon;									//6. Indicator icon
		
		/**
		 * Default serialization writes the submenu together with the menu, so its type must stay
		 * Serializable. Every entry in theMiscMenuItems passes null here.
		 */
		TheMiscSubmenu theMiscSubmenu; 							//7. sub-menu
		
		/**
		 * sel_sub_menu is stored as curSubmenu.
		 */
		public TheMiscMenu(int id,
					     CameraSettingsFragment.MENU_ITEM_TYPE item_type,
					     int item_text,
					     boolean disp,
					     int sel_sub_menu,
					     int ind_icon,
					     TheMiscSubmenu submenu){

			this.itemId = id;
			this.itemType = item_type;
			this.itemText = item_text;
			this.dispSubitem = disp;
			this.curSubmenu = sel_sub_menu;
			this.indIcon = ind_icon;
			this.theMiscSubmenu = submenu;
		}
		
		public CameraSettingsFragment.MENU_ITEM_TYPE getItemType() {
			return itemType;
		}

		public int getItemText() {
			return itemText;
		}

		public int getCurSubmenu() {
			return curSubmenu;
		}

		public int getItemId() {
			return itemId;
		}

		public boolean isDispSubitem() {
			return dispSubitem;
		}

		public int getIndIcon() {
			return indIcon;
		}

		public void setItemType(CameraSettingsFragment.MENU_ITEM_TYPE itemType) {
			this.itemType = itemType;
		}

		public void setItemId(int itemId) {
			this.itemId = itemId;
		}

		public void setDispSubitem(boolean dispSubitem) {
			this.dispSubitem = dispSubitem;
		}

		public void setItemText(int itemText) {
			this.itemText = itemText;
		}

		public void setCurSubmenu(int curSubmenu) {
			this.curSubmenu = curSubmenu;
		}

		public void setIndIcon(int indIcon) {
			this.indIcon = indIcon;
		}
	}

	/**************************************************************************************
	 * Submenu:Detailed info of sub-menu 
	 **************************************************************************************/
	public static class  TheMiscSubmenu implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private String submenuTag;
		private int submenuTitle;
		private int defaultItem;
		private int selectedItem;
		/**
		 * Stored without copying, and getSubmenuText returns this same array, so a caller who
		 * edits the returned array changes the submenu.
		 */
		private int[] submenuText;
		
		public TheMiscSubmenu(String submenu_tag,
							  int submenu_title,
							  int dft_item,
							  int selected_item,
							  int[] submenu_text){
			
			this.submenuTag = submenu_tag;
			this.submenuTitle = submenu_title;
			this.defaultItem = dft_item;
			this.selectedItem = selected_item;
			this.submenuText = submenu_text;
		}

		public String getSubmenuTag() {
			return submenuTag;
		}

		public int getSubmenuTitle() {
			return submenuTitle;
		}

		public int getDefaultItem() {
			return defaultItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		public int[] getSubmenuText() {
			return submenuText;
		}

		public void setSubmenuTag(String submenuTag) {
			this.submenuTag = submenuTag;
		}

		public void setSubmenuTitle(int submenuTitle) {
			this.submenuTitle = submenuTitle;
		}

		public void setDefaultItem(int defaultItem) {
			this.defaultItem = defaultItem;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public void setSubmenuText(int[] submenuText) {
			this.submenuText = submenuText;
		}
	}

	/**
	 * An instance field, so each fragment builds its own eight entries. Ids come from
	 * THE_MISC_MENU_ID ordinals (SPLIT0 is 0 through APP_VERSION at 7), and the array order
	 * matches the enum order, which keeps list position and id equal. Reordering either the enum
	 * or this array breaks that match. Split rows use text 0 and no submenu display. Every entry
	 * has submenu index 0, icon 0 and no TheMiscSubmenu.
	 */
	public TheMiscMenu[] theMiscMenuItems = {   //Misc menu item initialization
			new TheMiscMenu(THE_MISC_MENU_ID.SPLIT0.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT, 0, false, 0, 0, null),
			new TheMiscMenu(THE_MISC_MENU_ID.GPS_SATELLITE_NUM.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.gps_satellite_num, true, 0, 0 , null),
			new TheMiscMenu(THE_MISC_MENU_ID.SPLIT1.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT, 0, false, 0, 0 , null),
			new TheMiscMenu(THE_MISC_MENU_ID.DEVICE_CARD_CAPACITY.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.device_card_capacity, true, 0, 0 , null),
			new TheMiscMenu(THE_MISC_MENU_ID.DEVICE_CARD_AVAILABLE.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.device_card_available, true, 0, 0 , null),
			new TheMiscMenu(THE_MISC_MENU_ID.SPLIT2.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT, 0, false, 0, 0 , null),
			new TheMiscMenu(THE_MISC_MENU_ID.FW_VERSION.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.FW_Version, true, 0, 0 , null),
			new TheMiscMenu(THE_MISC_MENU_ID.APP_VERSION.ordinal(), CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM, R.string.app_Version, true, 0, 0 , null)
	};

}
