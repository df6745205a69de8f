/*
 * Click handler that calls showDialog(3) on the recurrence screen. The dialog is created through
 * onCreateDialog on first use and reused after that.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialog3Listener implements android.view.View.OnClickListener {

    RecurrenceShowDialog3Listener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.showDialog(3);
    }

    final CalendarRecurrenceTypes owner;
}
