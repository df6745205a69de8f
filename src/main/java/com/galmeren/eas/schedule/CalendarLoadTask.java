package com.galmeren.eas.schedule;

import android.content.Context;

import com.galmeren.eas.sorting.HashUtil;

/**
 * Loads the current account's week around a yyyyMMdd date and builds its grids (CalendarLoader.loadAsync).
 */
final class CalendarLoadTask implements Runnable {
    private final Context context;
    private final String date;

    CalendarLoadTask(Context context, String date) {
        this.context = context;
        this.date = date;
    }

    public void run() {
        CalendarLoader.loadMonth(context, date, false, HashUtil.defaultKey);
        CalendarLoader.buildWeekGrid();
    }
}
