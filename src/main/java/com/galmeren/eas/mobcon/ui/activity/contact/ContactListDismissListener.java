/*
 * Dialog button listener that calls startStoreOrLoad(false) on the ContactList screen.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListDismissListener implements DialogInterface.OnClickListener
{
	final ContactList contactList;

	ContactListDismissListener(ContactList l)
	{
		super();
		this.contactList = l;
	}

	@Override
	public final void onClick(final DialogInterface d, final int w)
	{
		this.contactList.startStoreOrLoad(false);
	}
}
