/*
 * Broadcast receiver tied to one RTimeZone screen: any broadcast it gets finishes the screen and
 * switches off the AppState reminder flag.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class RTimeZoneReceiver extends BroadcastReceiver
{

	RTimeZoneReceiver (final RTimeZone activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onReceive (final Context context, final Intent intent)
	{

		this.activity.finish ();

		AppState.reminderActive = false;

		// Only a counter of 3 is reset to 1.
		if (EASSync.menuCounter == 3)
		{
			EASSync.menuCounter = 1;
		}

	}

	private final RTimeZone activity;

}
