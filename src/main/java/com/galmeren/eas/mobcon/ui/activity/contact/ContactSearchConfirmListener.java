/*
 * Dialog button listener that starts the contact search by calling startSearch(true) on the
 * results screen.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactSearchConfirmListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	ContactSearchConfirmListener(ContactSearchResults s)
	{
		super();
		this.results = s;
	}

	@Override
	public final void onClick(final DialogInterface d, final int w)
	{
		this.results.startSearch(true);
	}
}
