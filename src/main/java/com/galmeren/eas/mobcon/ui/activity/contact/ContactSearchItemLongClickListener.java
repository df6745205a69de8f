/*
 * Stores the long-pressed result's item id, which equals its position, in
 * ContactSearchResults.selectedItemId.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ContactSearchItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final ContactSearchLoaderThread loader;

	ContactSearchItemLongClickListener(ContactSearchLoaderThread l)
	{
		super();
		this.loader = l;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView av, final View v, final int position, final long id)
	{
		this.loader.results.selectedItemId = (int) id;
		// Returning false leaves the long press to the context menu registered on the list.
		return false;
	}
}
