/*
 * Records the long-pressed row of the contact list in ContactList.selectedPosition.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ContactListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final LoadContactsThread loader;

	ContactListItemLongClickListener(LoadContactsThread l)
	{
		super();
		this.loader = l;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView av, final View v, final int position, final long id)
	{
		// The adapter's item id equals the position, so this value is the row index.
		this.loader.list.selectedPosition = (int) id;
		final String message = "........setOnItemLongClickListener......list pos...."
				+ this.loader.list.selectedPosition;
		ContactList.logDebug();
		// Returning false leaves the long press unconsumed, so it can still open a context menu.
		return false;
	}
}
