/*
 * Builds the rows of a list from LanguageFragment.LanguageMenu entries, in the order of the list
 * given to the constructor. MENU_ITEM entries become a text row with a selection mark, and these
 * rows are recycled through a ViewHolder kept in the view tag. MENU_SPLIT entries become a fresh
 * gray divider row that consumes touches. Each row's id is just its position.
 */
package com.ixmemex.www.Control;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmemex.www.R;

import java.util.List;

public class LanguageMenuAdapter extends BaseAdapter {
	Context context = null;
	LayoutInflater inflater = null;
	List<LanguageFragment.LanguageMenu> languageMenuList = null;
	
	/**
	 * The list is kept by reference, not copied, so later edits to it show once the list view
	 * refreshes. A null list makes getCount throw a NullPointerException.
	 */
	LanguageMenuAdapter(Context context, List<LanguageFragment.LanguageMenu> languageMenuList){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
        this.languageMenuList = languageMenuList;
	}
	
	@Override
	public int getCount() {
		return languageMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		return languageMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageFragment.LanguageMenu langItem = languageMenuList.get(position);
		CameraSettingsFragment.MENU_ITEM_TYPE type = langItem.getItemType();
		
		if(type == CameraSettingsFragment.MENU_ITEM_TYPE.MENU_ITEM){
			ViewHolder holder = null;
			// A recycled split row carries no ViewHolder tag, so the instanceof check forces a
			// fresh inflate instead of a ClassCastException on the cast below.
			if(convertView == null || !(convertView.getTag() instanceof ViewHolder)){
				convertView = inflater.inflate(R.layout.language_menu_item, null);
				holder = new ViewHolder((TextView)convertView.findViewById(R.id.tv_item_text),
										(ImageView)convertView.findViewById(R.id.iv_single_button));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.itemText.setText(langItem.getItemText());
			// Both branches set the typeface because a recycled row may still be bold from an
			// earlier default item.
			if(langItem.getDefaultItem()){
				holder.itemText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}else{
				holder.itemText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			
			// Both branches set visibility for the same recycling reason; INVISIBLE rather than
			// GONE keeps the mark's space in the layout.
			if(langItem.getSelectedItem()){
				langItem.setSelectedItem(true);
				holder.itemSelect.setVisibility(View.VISIBLE);
			}else{
				holder.itemSelect.setVisibility(View.INVISIBLE);
			}
			
		}else if(type == CameraSettingsFragment.MENU_ITEM_TYPE.MENU_SPLIT){
			// Split rows are inflated anew on every call and never reuse convertView.
			convertView = inflater.inflate(R.layout.the_menu_split, null);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
			// split rows swallow touches so they cannot be clicked
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		// For any type other than the two handled, the passed convertView is returned unchanged,
		// and that may be null.
		return convertView;
	}

	
	/**
	 * Caches the two child views so recycled item rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		TextView itemText;
		ImageView itemSelect;
		ViewHolder(TextView itemText, ImageView itemSelect){
			this.itemText = itemText;
			this.itemSelect = itemSelect;
		}
	}
}
