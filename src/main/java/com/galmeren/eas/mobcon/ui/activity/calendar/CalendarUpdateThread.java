/*
 * Runs the month view's refresh and title update on a background thread, schedules a grid redraw
 * with postInvalidate and then closes the request-code-11 progress screen.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class CalendarUpdateThread extends Thread {

    final CalendarMonthView monthView;

    CalendarUpdateThread(CalendarMonthView calendarmonthview) {
        super();
        monthView = calendarmonthview;
    }

    @Override
    public final void run() {
        monthView.refresh();
        monthView.updateTitle();
        monthView.gridView.postInvalidate();
        monthView.finishActivity(11);
    }
}
