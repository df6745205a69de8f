/*
 * Broadcast receiver that closes the calendar day view on receipt and clears
 * AppState.reminderActive. It also moves EASSync.menuCounter from 3 back to 1, leaving other
 * counter values unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class SyncStopReceiver extends BroadcastReceiver {
    final CalendarDayView owner;

    SyncStopReceiver(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.owner.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
