package com.galmeren.eas.mobcon.ui.activity.calendar;

/** Adds the day view's canvas to its layout; posted to the UI thread once the canvas is built. */
final class AddDayCanvasTask implements Runnable {
	final UniversalDayView owner;

	AddDayCanvasTask(UniversalDayView calendardayview) {
		owner = calendardayview;
	}

	@Override
	public final void run() {
		owner.calendarLayout.addView(owner.calendarView);
	}
}
