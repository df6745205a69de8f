/*
 * Dialog button listener on the search results screen whose click does nothing, so the dialog just
 * closes.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactSearchCloseListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	ContactSearchCloseListener(ContactSearchResults c)
	{
		super();
		this.results = c;
	}

	@Override
	public final void onClick(final DialogInterface d, final int w)
	{
	}
}
