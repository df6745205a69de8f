/*
 * Background load for the day view. It computes the week start, loads that week for every value in
 * the ACCOUNTS preferences and builds the week grid. It then re-initialises the view, resets the
 * hour tables, redraws, clears the loading flag and closes the progress screen with request code
 * 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class UniversalDayViewLoadThread extends Thread {
	final UniversalDayView view;

	UniversalDayViewLoadThread(UniversalDayView u) {
		view = u;
	}

	public final void run() {
		view.computeWeekStart();
		android.content.SharedPreferences sharedPreferences = view
				.getSharedPreferences("ACCOUNTS", 0);
		@SuppressWarnings("unchecked")
		java.util.HashMap<String, String> settings = (java.util.HashMap<String, String>) sharedPreferences
				.getAll();
		java.util.Vector<String> vectorSet = new java.util.Vector<String>(
				settings.values());
		com.galmeren.eas.schedule.CalendarLoader.loadWeek(
				UniversalDayView.appContext, view.weekStartKey, vectorSet);
		com.galmeren.eas.schedule.CalendarLoader.buildWeekGrid();
		view.initDayView();
		int rows = 24;
		int columns = 2;
		view.hourBounds = null;
		view.hourCellData = null;
		view.hourBounds = new String[rows][columns];
		view.hourCellData = new String[24];
		view.selectedServerId = "";
		// postInvalidate queues the redraw on the UI thread, since this code runs on a worker
		// thread.
		view.calendarView.postInvalidate();
		com.galmeren.eas.sorting.AppState.dayViewLoading = false;
		view.finishActivity(9);
	}
}
