/*
 * Reloads the month view's data and title off the UI thread, asks the grid to redraw through
 * postInvalidate and then closes the progress screen opened with request code 11.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class CalendarInvalidateThread extends Thread {

    final CalendarMonthView monthView;

    CalendarInvalidateThread(CalendarMonthView calendarmonthview) {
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
