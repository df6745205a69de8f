/*
 * After a device wipe a click finishes the menu whatever the action; otherwise the "DayView"
 * action loads the initial sync date, flags the calendar view as open and starts the calendar day
 * view with the stored day view date under request code 1, and any other action does nothing.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.account.PolicyManager;

/**
 * Finishes the menu after a device wipe, otherwise opens the calendar day
 * view when requested.
 */
final class DayViewListener implements DialogInterface.OnClickListener{
	final MenuGrid grid;
	private final String action;

	DayViewListener(MenuGrid menuGrid, String s) {
		this.grid = menuGrid;
		action = s;
	}

	public final void onClick(DialogInterface d, int i) {
		if (PolicyManager.deviceWiped){
			grid.finish();
		}else if (action.equals("DayView")) {
			grid.loadInitSyncDate();
			AppState.openCalendarView = true;
			Intent intent = new Intent(grid.context,
					CalendarDayView.class);
			intent.putExtra("DAY_VIEW_DATE", AppState.dayViewDate);
			grid.startActivityForResult(intent, 1);
		}
	}
}
