/*
 * Click handler that calls showDialog(0) on the recurrence screen. Activity.showDialog builds the
 * dialog through onCreateDialog on first use and reuses it afterwards.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialog0Listener implements android.view.View.OnClickListener {

    RecurrenceShowDialog0Listener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.showDialog(0);
    }

    final CalendarRecurrenceTypes owner;
}
