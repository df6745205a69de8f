/*
 * Broadcast receiver that closes a CalendarRecurrenceTypes screen when its broadcast arrives,
 * clears AppState.reminderActive and moves EASSync.menuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class CalendarFinishReceiver extends BroadcastReceiver {
    final CalendarRecurrenceTypes owner;

    CalendarFinishReceiver(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onReceive(Context context, Intent intent) {
        owner.finish();
        AppState.reminderActive = false;
        // Only the value 3 is reset; any other counter value, such as 2, is left as it is.
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }
}
