/*
 * On the broadcast it listens for, finishes the EmailFilters screen, clears
 * AppState.reminderActive, and resets EASSync.menuCounter to 1 only when it currently equals 3.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class EmailFiltersReceiver extends BroadcastReceiver {

	final EmailFilters filters;

	EmailFiltersReceiver(EmailFilters activity) {
		filters = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		filters.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3)
			EASSync.menuCounter = 1;
	}
}
