/*
 * Dialog button listener that calls ContactList.startStoreOrLoad with true, while
 * ContactListRefreshListener makes the same call with false.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListSyncListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt)
	{
		list.startStoreOrLoad(true);
	}

	ContactListSyncListener(ContactList list) {
	     this.list = list;
	}
	  
	final ContactList list;
}
