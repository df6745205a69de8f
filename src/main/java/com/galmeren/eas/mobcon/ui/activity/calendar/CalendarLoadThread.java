/*
 * Reloads the month view's data and title on a background thread and closes the request-code-11
 * progress screen, without asking the grid to redraw.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class CalendarLoadThread extends Thread {

    final CalendarMonthView monthView;

    CalendarLoadThread(CalendarMonthView calendarmonthview) {
        super();
        monthView = calendarmonthview;
    }

    @Override
    public final void run() {
        monthView.refresh();
        monthView.updateTitle();
        monthView.finishActivity(11);
    }
}
