/*
 * List adapter over a growing list of prebuilt LinearLayouts: getView returns the stored layout
 * itself and ignores convertView, and each item id is that layout's view id.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class LayoutListAdapter extends BaseAdapter {
	final EmailAttachments attachments;
	private ArrayList layouts = new ArrayList();

	public LayoutListAdapter(EmailAttachments attachments) {
		super();
		this.attachments = attachments;
	}

	/**
	 * New layouts go to the end; nothing here calls notifyDataSetChanged after adding.
	 */
	public final void addLayout(LinearLayout l) {
		layouts.add(l);
	}

	@Override
	public final int getCount() {
		return layouts.size();
	}

	@Override
	public final Object getItem(int position) {
		return layouts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return ((LinearLayout) layouts.get(position)).getId();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return (View) layouts.get(position);
	}
}
