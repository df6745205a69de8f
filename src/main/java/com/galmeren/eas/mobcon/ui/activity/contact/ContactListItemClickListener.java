/*
 * Opens a tapped contact from the main contact list. It clears search mode, loads the full contact
 * by its client id into ContactList.selectedContact, and starts ViewContact with request code 2.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ContactListItemClickListener implements AdapterView.OnItemClickListener
{
	final LoadContactsThread loader;

	ContactListItemClickListener(LoadContactsThread l)
	{
		super();
		this.loader = l;
	}

	@Override
	public final void onItemClick(final AdapterView av, final View v, final int position, final long id)
	{
		ContactList.searchMode = false;
		ContactList.logDebug();
		// When contactCount is zero, a tap does nothing.
		if (ContactList.contactCount != 0)
		{
			// The client id is parsed as an int, so a non-numeric id throws NumberFormatException.
			ContactList.selectedContact = this.loader.list.loadContact(Integer
					.parseInt(ContactList.contacts[position].getClientId()));
			final String clientIdMessage = "...........onItemClick...........ClientId...."
					+ ContactList.selectedContact.getClientId();
			ContactList.logDebug();
			final Intent i = new Intent(this.loader.list.appContext, ViewContact.class);
			final Bundle b = new Bundle();
			b.putBoolean("SEARCH", false);
			b.putInt("ID", position);
			i.putExtras(b);
			this.loader.list.startActivityForResult(i, 2);
		}
	}
}
