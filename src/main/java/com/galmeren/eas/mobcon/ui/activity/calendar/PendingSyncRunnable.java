/*
 * Runnable that SyncStatusHandler starts on a new thread for message what 5. It starts the cache
 * service through CalendarDayView.startCacheService with the shared context.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class PendingSyncRunnable implements Runnable {
    final SyncStatusHandler handler;

    PendingSyncRunnable(SyncStatusHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        CalendarDayView daysync = this.handler.owner;
        CalendarDayView.startCacheService(CalendarDayView.context);
    }
}
