/*
 * Timer task that, on every run, flags the day view for reload, opens the calendar day view for
 * AppState.dayViewDate from the owner's activity, and then finishes that activity.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarDayView;

import java.util.TimerTask;

final class CalendarViewTimerTask extends TimerTask {
	final SyncController owner;

	CalendarViewTimerTask(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		AppState.reloadDayView = true;

		Intent CalendarView = new Intent(owner.appContext, CalendarDayView.class);
		owner.pollCount++;
		// Once the owner's shared poll count passes 10, the task tries to dismiss dialog 19,
		// cancels itself and resets the count, and the view still opens on that run.
		if (owner.pollCount > 10) {
			try {
				owner.activity.dismissDialog(19);
			} catch (Exception e) {
			}
			this.cancel();
			SyncController.timer = null;
			owner.pollCount = 0;
		}
		CalendarView.putExtra("DAY_VIEW_DATE", AppState.dayViewDate);
		CalendarView.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		CalendarView.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		owner.activity.startActivity(CalendarView);
		owner.activity.finish();
	}
}
