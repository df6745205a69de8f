/*
 * Rebuilds the week view around its current today value on a worker thread: it swaps in empty
 * event-text, flag and hit-area arrays, reloads events for today's date, resets the selected
 * column and cursor to today, and requests a redraw.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import java.util.Calendar;

final class ResetCalendarThread extends Thread {
    final CalendarWeekView weekView;

    ResetCalendarThread(CalendarWeekView view) {
        super();
        weekView = view;
    }

    @Override
    public final void run() {
        weekView.cellTexts = null;
        weekView.cellTexts = new String[8][25][25];
        weekView.cellFlags = null;
        weekView.cellFlags = new boolean[8][25][25];
        weekView.cellBounds = null;
        weekView.cellBounds = new String[8][24];
        weekView.initMatrix();
        weekView.loadEvents(weekView.today.get(Calendar.MONTH), weekView.today.get(Calendar.DAY_OF_MONTH), weekView.today.get(Calendar.YEAR));
        weekView.selectedColumn = 0;
        weekView.cursor.set(weekView.today.get(Calendar.YEAR), weekView.today.get(Calendar.MONTH), weekView.today.get(Calendar.DAY_OF_MONTH), weekView.today.get(Calendar.HOUR_OF_DAY), weekView.today.get(Calendar.MINUTE));
        weekView.initGraphics(false);
        // postInvalidate, unlike invalidate, may be called off the UI thread; onDraw then runs
        // later on the UI thread.
        weekView.view.postInvalidate();
        weekView.pendingScroll = 0;
        weekView.finishActivity(17);
    }
}
