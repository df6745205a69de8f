/*
 * Opens a tapped search result in ViewContact, passing SEARCH true and the row position as ID,
 * with request code 2.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ContactSearchItemClickListener implements AdapterView.OnItemClickListener
{
	final ContactSearchLoaderThread loader;

	ContactSearchItemClickListener(ContactSearchLoaderThread l)
	{
		super();
		this.loader = l;
	}

	@Override
	public final void onItemClick(final AdapterView av, final View v, final int position, final long id)
	{
		// When resultCount is zero the tap does nothing. Unlike the main list, no contact is
		// loaded before ViewContact starts.
		if (this.loader.results.resultCount != 0)
		{
			final Intent i = new Intent(this.loader.results.context, ViewContact.class);
			final Bundle b = new Bundle();
			b.putBoolean("SEARCH", true);
			b.putInt("ID", position);
			i.putExtras(b);
			this.loader.results.startActivityForResult(i, 2);
		}
	}
}
