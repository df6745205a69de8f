/*
 * Passes the click straight to CalendarRecurrenceTypes.access$300 with the owning screen; the
 * listener keeps no state beyond that reference.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceResetClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceResetClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        CalendarRecurrenceTypes.access$300(recurrenceTypes);
    }
}
