/*
 * Background thread that reloads the owner's week and then closes the activity started with
 * request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class DateJumpThread extends Thread {
	final UniversalDayView owner;

	DateJumpThread(UniversalDayView calendardayview) {
		owner = calendardayview;
	}

	@Override
	public final void run() {
		owner.reloadWeek();
		owner.finishActivity(9);
	}
}
