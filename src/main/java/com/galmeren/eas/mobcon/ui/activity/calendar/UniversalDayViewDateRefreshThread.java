/*
 * Background thread that reloads the day view's week and then closes the progress screen started
 * with request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class UniversalDayViewDateRefreshThread extends Thread {
	final UniversalDayViewDateSetListener listener;

	UniversalDayViewDateRefreshThread(UniversalDayViewDateSetListener l) {
		listener = l;
	}

	public final void run() {
		listener.view.reloadWeek();
		listener.view.finishActivity(9);
	}
}
