/*
 * Reloads the month view reached through the date-set listener that started this thread. It then
 * updates the title, schedules a grid redraw and closes the progress screen that listener opened
 * with request code 11.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class RefreshCalendarThread extends Thread {

    final CalendarDateSetListener dateSetListener;

    RefreshCalendarThread(CalendarDateSetListener calendardatesetlistener) {
        super();
        dateSetListener = calendardatesetlistener;
    }

    @Override
    public final void run() {
        dateSetListener.monthView.refresh();
        dateSetListener.monthView.updateTitle();
        dateSetListener.monthView.gridView.postInvalidate();
        dateSetListener.monthView.finishActivity(11);
    }
}
