/*
 * Closes its ProgressView on any broadcast it receives and clears AppState.reminderActive. It
 * resets EASSync.menuCounter from 3 to 1 and leaves any other value unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;

final class ProgressCloseReceiver extends BroadcastReceiver
{
	final ProgressView progressView;

	ProgressCloseReceiver(ProgressView me)
	{
		this.progressView = me;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		this.progressView.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3)
			EASSync.menuCounter = 1;
	}
}
