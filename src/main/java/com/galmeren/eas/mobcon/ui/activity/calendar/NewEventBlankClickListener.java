/*
 * Holds the new-event screen but ignores clicks, giving a view a listener whose onClick has no
 * effect.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class NewEventBlankClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    NewEventBlankClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        // no action
    }
}
