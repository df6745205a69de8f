/*
 * Click handler that calls showDialog(2) on the recurrence screen. The Activity builds that dialog
 * through onCreateDialog once and shows the same instance later.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialog2Listener implements android.view.View.OnClickListener {

    RecurrenceShowDialog2Listener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.showDialog(2);
    }

    final CalendarRecurrenceTypes owner;
}
