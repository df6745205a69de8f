/*
 * Passes the click straight to CalendarRecurrenceTypes.access$600 with the owning screen; the
 * listener adds no logic or state of its own.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceDoneClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceDoneClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        CalendarRecurrenceTypes.access$600(recurrenceTypes);
    }
}
