/*
 * Click handler that forwards to CalendarRecurrenceTypes.access$800 with its owner; the clicked
 * view is not used.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSecondClickListener implements android.view.View.OnClickListener {

    RecurrenceTypesSecondClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        CalendarRecurrenceTypes.access$800(owner);
    }

    final CalendarRecurrenceTypes owner;
}
