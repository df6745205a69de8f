/*
 * Handler that, on message 0, attaches the search adapter to the results list on the thread that
 * created the handler. Any other message is ignored.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

final class ContactSearchHandler extends Handler
{
	final ContactSearchResults results;

	ContactSearchHandler(ContactSearchResults c)
	{
		super();
		this.results = c;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		switch (msg.what)
		{
		case 0:
		{
			this.results.listView.setAdapter(this.results.adapter);
		}
		default:
		{
		}
		}
	}
}
