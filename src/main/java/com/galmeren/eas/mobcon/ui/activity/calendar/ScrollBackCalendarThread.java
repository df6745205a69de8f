/*
 * Scrolls the week view back one hour on a worker thread: today moves an hour earlier, the
 * event-text, flag and hit-area arrays are emptied and a redraw is posted.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class ScrollBackCalendarThread extends Thread {
    final CalendarWeekView weekView;

    ScrollBackCalendarThread(CalendarWeekView view) {
        super();
        weekView = view;
    }

    @Override
    public final void run() {
        weekView.today.add(Calendar.HOUR, -1);
        weekView.cellTexts = null;
        weekView.cellTexts = new String[8][25][25];
        weekView.cellFlags = null;
        weekView.cellFlags = new boolean[8][25][25];
        weekView.cellBounds = null;
        weekView.cellBounds = new String[8][24];
        weekView.initMatrix();
        // onDraw starts its rows at firstHour, so this moves every row label and event one hour
        // earlier.
        weekView.firstHourOffset--;
        weekView.firstHour--;
        weekView.view.postInvalidate();
        weekView.pendingScroll = 0;
        weekView.redrawHours();
        weekView.finishActivity(17);
    }
}
