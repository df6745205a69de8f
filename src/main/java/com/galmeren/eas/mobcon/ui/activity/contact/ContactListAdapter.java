/*
 * List adapter that shows the displayNames and subtitles arrays of ContactList, building one
 * ContactListRowView per position, with the item id equal to the position.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class ContactListAdapter extends BaseAdapter
{
	final ContactList contactList;
	private Context context;
	private ArrayList items;

	public ContactListAdapter(final ContactList l, final Context context)
	{
		super();
		this.items = new ArrayList();
		this.contactList = l;
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		// The count comes from displayNames only, so subtitles must be at least as long.
		return this.contactList.displayNames.length;
	}

	@Override
	public final Object getItem(final int position)
	{
		return this.contactList.displayNames[position];
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view;
		if (convertView == null)
		{
			view = new ContactListRowView(this.contactList, this.context, this.contactList.displayNames[position],
					this.contactList.subtitles[position], position);
		}
		else
		{
			// A recycled row gets new text but keeps the view id it was given when first built,
			// which may be a different position.
			view = (ContactListRowView) convertView;
			((ContactListRowView) view).setPrimaryText(this.contactList.displayNames[position]);
			((ContactListRowView) view).setSecondaryText(this.contactList.subtitles[position]);
		}
		return view;
	}
}
