/*
 * List adapter that serves prebuilt Help.HelpListItemView rows in the order they were added.
 * getView returns the stored view itself and ignores convertView, so each row object is shown as
 * it is; item ids equal positions.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class HelpListAdapter extends BaseAdapter {

	private ArrayList items = new ArrayList();
	
	private final Help help;
	
	public HelpListAdapter(Help parent)	{
		this.help = parent;
	}
	
	public void addItem(Help.HelpListItemView it) {
		items.add(it); 
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Help.HelpListItemView view = (Help.HelpListItemView) items.get(position);
		return view;
	}
}
