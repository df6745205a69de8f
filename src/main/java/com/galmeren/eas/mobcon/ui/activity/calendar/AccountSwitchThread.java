/*
 * Background thread that rebuilds the day view through initDayView, then clears its
 * fromMonthScreen flag even when initialization throws.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class AccountSwitchThread extends Thread {
	final UniversalDayView owner;

	AccountSwitchThread(UniversalDayView calendardayview) {
		owner = calendardayview;
	}

	@Override
	public final void run() {
		try {
			owner.initDayView();
		} catch (Exception ex) {
		}
		owner.fromMonthScreen = false;
	}
}
