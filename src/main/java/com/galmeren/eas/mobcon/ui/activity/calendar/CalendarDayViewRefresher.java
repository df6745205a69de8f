/*
 * Thread that rebuilds the day view through initDayView and then always calls onRefreshDone,
 * because any exception from the rebuild is caught and dropped.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class CalendarDayViewRefresher extends Thread {
    final CalendarDayView dayView;

    CalendarDayViewRefresher(CalendarDayView view) {
        dayView = view;
    }

    @Override
    public final void run() {
        try {
            CalendarDayView dayView = this.dayView;
            boolean fromMonthView = this.dayView.fromMonthScreen;
            dayView.initDayView();
        } catch (Exception ignored) {
        }
        CalendarDayView.onRefreshDone(dayView);
    }
}
