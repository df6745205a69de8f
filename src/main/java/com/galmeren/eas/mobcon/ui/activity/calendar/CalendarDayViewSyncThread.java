/*
 * Background thread that turns off ping for the owner's account by putting false under its email
 * in PingManager.accountPingEnabled, then loads the day's data through
 * CalendarDayView.loadDayData.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;

final class CalendarDayViewSyncThread extends Thread {
    final CalendarDayView owner;

    CalendarDayViewSyncThread(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void run() {
        PingManager.accountPingEnabled.put(this.owner.account.getEmail(), Boolean.FALSE);
        boolean setupNeeded = EASSync.accountSetupNeeded;
        CalendarDayView.loadDayData(this.owner);
    }
}
