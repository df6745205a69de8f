/*
 * Background reload for the day view. It sets the loading flag, recomputes the week start, loads
 * that week for every value in the ACCOUNTS preferences and rebuilds the week grid. It then
 * schedules a redraw and closes the progress screen with request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class UniversalDayViewReloadThread extends Thread {
    final UniversalDayView view;

    UniversalDayViewReloadThread(UniversalDayView u) {
        view = u;
    }

    public final void run() {
        com.galmeren.eas.sorting.AppState.dayViewLoading = true;
        view.computeWeekStart();
        android.content.SharedPreferences sharedPreferences = view.getSharedPreferences("ACCOUNTS", 0);
        @SuppressWarnings("unchecked")
        java.util.HashMap<String, String> settings = (java.util.HashMap<String, String>) sharedPreferences.getAll();
        java.util.Vector<String> vectorSet = new java.util.Vector<String>(settings.values());
        com.galmeren.eas.schedule.CalendarLoader.loadWeek(UniversalDayView.appContext,
                view.weekStartKey, vectorSet);
        com.galmeren.eas.schedule.CalendarLoader.buildWeekGrid();
        // postInvalidate is used because this runs off the UI thread; it queues the redraw there.
        view.calendarView.postInvalidate();
        view.finishActivity(9);
    }
}
