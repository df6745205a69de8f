/*
 * Broadcast receiver that finishes the ContactSearchResults screen it was built with whenever it
 * gets a broadcast. It then clears AppState.reminderActive and moves EASSync.menuCounter from 3
 * back to 1, leaving any other value as it is.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ContactSearchFinishReceiver extends BroadcastReceiver
{
	final ContactSearchResults results;

	ContactSearchFinishReceiver(ContactSearchResults c)
	{
		super();
		this.results = c;
	}

	@Override
	public final void onReceive(final Context c, final Intent data)
	{
		this.results.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3)
		{
			EASSync.menuCounter = 1;
		}
	}
}
