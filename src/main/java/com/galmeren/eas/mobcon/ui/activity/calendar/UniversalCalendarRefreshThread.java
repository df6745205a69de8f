/*
 * Background thread that refreshes the calendar, signals progressHandler with code 0, then closes
 * the activity started with request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class UniversalCalendarRefreshThread extends Thread {
	final UniversalCalendar calendar;

	UniversalCalendarRefreshThread(UniversalCalendar c) {
		calendar = c;
	}

	public final void run() {
		calendar.refreshCalendar();
		calendar.progressHandler.sendEmptyMessage(0);
		calendar.finishActivity(9);
	}
}
