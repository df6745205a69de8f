/*
 * Closes the new-event screen when its broadcast arrives and clears the app-wide reminder flag. It
 * also moves the shared menu counter from 3 back to 1 and leaves every other counter value as it
 * is.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class EventFinishReceiver extends BroadcastReceiver {

    final CalendarNewEvent newEvent;

    EventFinishReceiver(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        newEvent.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
