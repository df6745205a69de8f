package com.galmeren.eas.mobcon.ui.activity.calendar;

/**
 * Background job that returns the week view to the current date and time and clears every
 * per-event cache before redrawing.
 */
final class ResetCalendarThread extends Thread {
    final CalendarWeekView weekView;

    ResetCalendarThread(CalendarWeekView view) {
        super();
        weekView = view;
    }

    @Override
    public final void run() {
        weekView.cellTexts = null;
        // New arrays drop all cached entries; the first index is a day-of-week value 1 to 7, so
        // slot 0 stays unused.
        weekView.cellTexts = new String[8][25][25];
        weekView.cellFlags = null;
        weekView.cellFlags = new boolean[8][25][25];
        weekView.cellBounds = null;
        weekView.cellBounds = new String[8][24];
        weekView.initMatrix();
        weekView.loadEvents(weekView.today.get(2), weekView.today.get(5), weekView.today.get(1));
        weekView.selectedColumn = 0;
        // Puts the cursor back at the current hour and minute of today.
        weekView.cursor.set(weekView.today.get(1), weekView.today.get(2), weekView.today.get(5), weekView.today.get(11), weekView.today.get(12));
        weekView.initGraphics(false);
        weekView.view.postInvalidate();
        weekView.pendingScroll = 0;
        weekView.finishActivity(17);
    }
}
