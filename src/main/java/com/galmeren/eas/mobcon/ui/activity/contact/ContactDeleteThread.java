/*
 * Background step after a contact delete that reloads the contact cache for the current account
 * key and closes the progress screen started with request code 9. Unless alerts are suppressed, it
 * then replaces the search results screen with a fresh one that runs the same query.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.HashUtil;

final class ContactDeleteThread extends Thread
{
	final ContactDeleteConfirmListener listener;

	ContactDeleteThread(ContactDeleteConfirmListener c)
	{
		super();
		this.listener = c;
	}

	@Override
	public final void run()
	{
		ContactCache.loadContacts(this.listener.results.context, HashUtil.defaultKey);
		if (EASSync.suppressAlerts)
		{
			this.listener.results.finishActivity(9);
		}
		else
		{
			this.listener.results.finishActivity(9);
			this.listener.results.finish();
			try
			{
				// unregisterReceiver throws when the receiver is not registered, so that failure
				// is ignored.
				this.listener.results.unregisterReceiver(this.listener.results.finishReceiver);
			}
			catch (Exception e)
			{
				
			}
			this.listener.results.searchInProgress = false;
			final Intent _intent = new Intent(this.listener.results.context, ContactSearchResults.class);
			final Bundle b = new Bundle();
			b.putBoolean("SEARCH", true);
			b.putString("QUERY", this.listener.results.query);
			_intent.putExtras(b);
			this.listener.results.startActivityForResult(_intent, 9);
		}
	}
}
