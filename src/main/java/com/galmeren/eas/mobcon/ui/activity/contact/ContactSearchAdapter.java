/*
 * List adapter over the names and details arrays of ContactSearchResults, building or reusing one
 * ContactSearchRowView per result, with the position as item id.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class ContactSearchAdapter extends BaseAdapter
{
	final ContactSearchResults results;
	private Context context;
	private ArrayList items;

	public ContactSearchAdapter(final ContactSearchResults c, final Context context)
	{
		super();
		this.items = new ArrayList();
		this.results = c;
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		// names stays null until results are loaded, and the count is then zero, so the list shows
		// no rows.
		if (this.results.names == null)
		{
			return 0;
		}
		return this.results.names.length;
	}

	@Override
	public final Object getItem(final int position)
	{
		return this.results.names[position];
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		Object o;
		if (convertView == null)
		{
			o = new ContactSearchRowView(this.results, this.context, this.results.names[position],
					this.results.details[position], position);
		}
		else
		{
			// A recycled row gets new texts but keeps the id of the position it was first built
			// for. details must be at least as long as names.
			o = (ContactSearchRowView) convertView;
			((ContactSearchRowView) o).setPrimaryText(this.results.names[position]);
			((ContactSearchRowView) o).setSecondaryText(this.results.details[position]);
		}
		return (View) o;
	}
}
