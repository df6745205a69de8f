/*
 * Holds a reference to the new-event screen and ignores clicks, so a view using it gets a listener
 * with no effect.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class NewEventPassiveClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    NewEventPassiveClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        // no action
    }
}
