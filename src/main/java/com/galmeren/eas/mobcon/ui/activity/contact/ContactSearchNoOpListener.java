/*
 * Dialog button listener on the search results screen whose click does nothing, so the dialog just
 * closes.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactSearchNoOpListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	ContactSearchNoOpListener(ContactSearchResults s)
	{
		super();
		this.results = s;
	}

	@Override
	public final void onClick(final DialogInterface d, final int w)
	{
	}
}
