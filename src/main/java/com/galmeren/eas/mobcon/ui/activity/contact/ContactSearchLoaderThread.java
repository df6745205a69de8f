/*
 * Background loader for the search results screen that calls loadSearchData when searchMode is set
 * and loadResultsSize otherwise. It then wires the click and long-click listeners onto the list.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ContactSearchLoaderThread extends Thread
{
	final ContactSearchResults results;

	ContactSearchLoaderThread(ContactSearchResults c)
	{
		super();
		this.results = c;
	}

	@Override
	public final void run()
	{
		if (ContactSearchResults.searchMode)
		{
			this.results.loadSearchData();
		}
		else
		{
			this.results.loadResultsSize();
		}
		this.results.listView = (ListView) this.results.findViewById(R.id.listcontacts);
		this.results.listView.setOnItemClickListener(new ContactSearchItemClickListener(this));
		this.results.listView
				.setOnItemLongClickListener(new ContactSearchItemLongClickListener(
						this));
		if (this.results.adapter != null && this.results.adapter.getCount() != 0)
		{
			// The adapter is set through the handler rather than here. With no adapter or no rows,
			// the list gets neither an adapter nor a context menu.
			this.results.handler.sendEmptyMessage(0);
			this.results.registerForContextMenu(this.results.listView);
		}
	}
}
