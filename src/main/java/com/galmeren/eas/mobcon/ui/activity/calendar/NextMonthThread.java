/*
 * Advances the month view's calendar by one month, then reloads data and title, schedules a grid
 * redraw and closes the request-code-11 progress screen.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class NextMonthThread extends Thread {

    final CalendarMonthView monthView;

    NextMonthThread(CalendarMonthView calendarmonthview) {
        super();
        monthView = calendarmonthview;
    }

    @Override
    public final void run() {
        // Calendar.add carries the year over, so December plus one month becomes January of the
        // following year.
        monthView.calendar.add(Calendar.MONTH, 1);
        monthView.refresh();
        monthView.updateTitle();
        monthView.gridView.postInvalidate();
        monthView.finishActivity(11);
    }
}
