/*
 * On each broadcast it receives, whatever the intent holds, it finishes the held UserSelection
 * screen and clears AppState.reminderActive.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;

/**
 * Closes the setup screen on a remote wipe broadcast.
 */
final class ActivityReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver closes, fixed when the receiver is built.
	 */
	final UserSelection selection;

	ActivityReceiver(final UserSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		selection.finish();
		AppState.reminderActive = false;
	}
}
