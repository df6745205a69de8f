/*
 * Broadcast receiver that finishes the day view and sets AppState.reminderActive to false. It
 * resets EASSync.menuCounter to 1 only when it is 3.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class UniversalDayViewCloseReceiver extends BroadcastReceiver {
	final UniversalDayView view;

	UniversalDayViewCloseReceiver(UniversalDayView u) {
		view = u;
	}

	public final void onReceive(Context context, Intent intent) {
		view.finish();
		com.galmeren.eas.sorting.AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
	}
}
