/*
 * Dialog button listener that retries the contact search by calling startSearch(false) on the
 * results screen.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactSearchRetryListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	ContactSearchRetryListener(ContactSearchResults c)
	{
		super();
		this.results = c;
	}

	@Override
	public final void onClick(final DialogInterface d, final int w)
	{
		this.results.startSearch(false);
	}
}
