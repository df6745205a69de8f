/*
 * Background thread that marks the calendar as loading, recomputes the week start, loads that
 * month for the default account key and rebuilds the week grid. It then redraws and closes the
 * activity started with request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class CalendarReloadThread extends Thread {
    final CalendarDayView owner;

    CalendarReloadThread(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void run() {
        AppState.calendarLoading = true;
        this.owner.computeWeekStart();
        CalendarLoader.loadMonth(CalendarDayView.context, this.owner.weekStartKey, false, HashUtil.defaultKey);
        CalendarLoader.buildWeekGrid();
        // postInvalidate is used because this runs off the UI thread.
        this.owner.calendarView.postInvalidate();
        this.owner.finishActivity(9);
    }
}
