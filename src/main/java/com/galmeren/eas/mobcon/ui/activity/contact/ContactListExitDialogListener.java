/*
 * Dialog button listener that unregisters the screen receiver and finishes ContactList, but only
 * once PolicyManager reports the device wiped. Otherwise the click does nothing.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ContactListExitDialogListener implements DialogInterface.OnClickListener
{
	final ContactList contactList;

	ContactListExitDialogListener(ContactList l)
	{
		super();
		this.contactList = l;
	}

	@Override
	public final void onClick(final DialogInterface d, final int w)
	{
		if (PolicyManager.deviceWiped)
		{
			try
			{
				// The receiver may not be registered, so the exception that unregisterReceiver
				// then throws is ignored.
				this.contactList.unregisterReceiver(this.contactList.screenReceiver);
			}
			catch (Exception e)
			{
			}
			this.contactList.finish();
		}
	}
}
