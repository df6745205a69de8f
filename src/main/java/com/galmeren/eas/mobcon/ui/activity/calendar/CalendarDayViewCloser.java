/*
 * Thread that finishes the day-view activity and then any child activity it started with request
 * code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class CalendarDayViewCloser extends Thread {
    final CalendarDayView dayView;

    CalendarDayViewCloser(CalendarDayView view) {
        dayView = view;
    }

    @Override
    public final void run() {
        dayView.finish();
        dayView.finishActivity(9);
    }
}
