package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.graphics.Color;

final class UniversalDayViewInitThread extends Thread {
	final UniversalDayView view;

	UniversalDayViewInitThread(UniversalDayView u) {
		view = u;
	}

	/**
	 * loadDay runs before the canvas is built; the UI thread adds it. The progress screen with
	 * request code 9 closes afterwards.
	 */
	public final void run() {
		boolean monthScreen = view.fromMonthScreen;
		view.initDayView();
		view.calendarView = new DayCanvasView(view, UniversalDayView.appContext);
		view.calendarView.setBackgroundColor(Color.WHITE);
		view.runOnUiThread(new AddDayCanvasTask(view));
		view.finishActivity(9);
		String logMessage = "End: " + System.currentTimeMillis();
		UniversalDayView.doLog();
	}
}
