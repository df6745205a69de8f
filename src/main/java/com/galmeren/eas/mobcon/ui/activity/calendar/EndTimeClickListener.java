/*
 * Opens the date-time settings screen from the new-event screen with request code 1.
 * StartTimeClickListener opens the same screen with code 0.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class EndTimeClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    EndTimeClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(newEvent, CalendarEventDateTimeSettings.class);
        newEvent.startActivityForResult(intent, 1);
    }
}
