/*
 * Keeps a reference to the new-event screen but ignores clicks; attaching it gives a view a
 * listener that does nothing.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class NewEventIdleClickListener implements View.OnClickListener {

    final CalendarNewEvent newEvent;

    NewEventIdleClickListener(CalendarNewEvent calendarnewevent) {
        super();
        newEvent = calendarnewevent;
    }

    @Override
    public final void onClick(View view) {
        // no action
    }
}
