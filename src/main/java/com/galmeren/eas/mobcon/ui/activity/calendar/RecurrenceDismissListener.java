/*
 * Button handler that only cancels the dialog, so any cancel listener on it runs; no field of the
 * recurrence screen is touched.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceDismissListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceDismissListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
