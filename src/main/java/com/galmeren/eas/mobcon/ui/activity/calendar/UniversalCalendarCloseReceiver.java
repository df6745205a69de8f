/*
 * Broadcast receiver that finishes the calendar screen and sets AppState.reminderActive to false.
 * It changes EASSync.menuCounter from 3 to 1 and leaves other values as they are.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class UniversalCalendarCloseReceiver extends BroadcastReceiver {
	final UniversalCalendar calendar;

	UniversalCalendarCloseReceiver(UniversalCalendar c) {
		calendar = c;
	}

	public final void onReceive(Context context, Intent intent) {
		calendar.finish();
		com.galmeren.eas.sorting.AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
	}
}
