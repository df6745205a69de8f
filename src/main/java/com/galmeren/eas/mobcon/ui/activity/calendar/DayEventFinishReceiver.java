/*
 * Receiver that finishes the CalendarDayEventView it was built with on any broadcast, then clears
 * AppState.reminderActive.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class DayEventFinishReceiver extends BroadcastReceiver {
    final CalendarDayEventView owner;

    DayEventFinishReceiver(CalendarDayEventView calendardayeventview) {
        owner = calendardayeventview;
    }

    public final void onReceive(Context context, Intent intent) {
        owner.finish();
        AppState.reminderActive = false;
        // A counter of 3 becomes 1; every other value stays unchanged.
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }
}
