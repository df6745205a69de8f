/*
 * Click handler that forwards to CalendarRecurrenceTypes.access$700 with its owner; the clicked
 * view is not used.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesFirstClickListener implements android.view.View.OnClickListener {

    RecurrenceTypesFirstClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        CalendarRecurrenceTypes.access$700(owner);
    }

    final CalendarRecurrenceTypes owner;
}
