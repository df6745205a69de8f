/*
 * Dialog button listener that calls ContactList.startStoreOrLoad with false, while
 * ContactListSyncListener makes the same call with true.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListRefreshListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt)
	{
		list.startStoreOrLoad(false);
	}

	ContactListRefreshListener(ContactList list) {
	     this.list = list;
	}
	  
	final ContactList list;
}
