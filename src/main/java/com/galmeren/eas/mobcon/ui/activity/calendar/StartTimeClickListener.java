/*
 * Opens the date-time settings screen from the new-event screen with request code 0.
 * EndTimeClickListener opens the same screen with code 1, so only the code tells the two results
 * apart.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class StartTimeClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    StartTimeClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(newEvent, CalendarEventDateTimeSettings.class);
        newEvent.startActivityForResult(intent, 0);
    }
}
