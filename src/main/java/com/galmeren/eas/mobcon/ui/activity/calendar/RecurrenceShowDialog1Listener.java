/*
 * Click handler that calls showDialog(1) on the recurrence screen. Activity creates that dialog
 * through onCreateDialog the first time and reuses it afterwards.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialog1Listener implements android.view.View.OnClickListener {

    RecurrenceShowDialog1Listener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.showDialog(1);
    }

    final CalendarRecurrenceTypes owner;
}
