/*
 * Background thread that reloads the month around the owner's week start, rebuilds the week grid,
 * clears the event grid and per-hour buffers, and redraws the view. calendarLoading is reset after
 * both success and failure, and the finally block closes the request-code-9 activity either way.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.util.Log;

import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class CalendarSyncThread extends Thread {
    final CalendarDayView owner;

    CalendarSyncThread(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void run() {
        try {
            this.owner.computeWeekStart();
            CalendarLoader.loadMonth(CalendarDayView.context, this.owner.weekStartKey, false, HashUtil.defaultKey);
            CalendarLoader.buildWeekGrid();
            CalendarDayView.clearEventGrid(this.owner);
            this.owner.hourBounds = null;
            this.owner.hourCellData = null;
            // Fresh 24-row arrays, one row per hour of the day; hourBounds holds two strings per
            // hour.
            this.owner.hourBounds = new String[24][2];
            this.owner.hourCellData = new String[24];
            // An empty id means no event is selected, and the touch handler then opens no event.
            this.owner.selectedServerId = "";
            this.owner.calendarView.postInvalidate();
            AppState.calendarLoading = false;
        } catch (Exception ex) {
            // The failure is logged and loading is cleared so the screen does not stay marked as
            // busy.
            Log.e("CalendarSyncThread", "Calendar reload failed", ex);
            AppState.calendarLoading = false;
        } finally {
            this.owner.finishActivity(9);
        }
    }
}
