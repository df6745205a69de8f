/*
 * Opens the reminder settings screen from the new-event screen with request code 2. That code
 * keeps its result apart from the start (0) and end (1) time screens.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class ReminderClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    ReminderClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(newEvent, ReminderSettings.class);
        newEvent.startActivityForResult(intent, 2);
    }
}
