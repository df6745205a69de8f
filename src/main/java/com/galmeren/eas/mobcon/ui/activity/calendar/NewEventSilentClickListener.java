/*
 * Stores the new-event screen but ignores clicks, so any view given this listener reacts to a
 * click with no action.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class NewEventSilentClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    NewEventSilentClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        // no action
    }
}
