/*
 * OK handler of the select_one_day alert: it cancels the alert and passes the owner, reached
 * through the parent listener, to CalendarRecurrenceTypes.access$300.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceSelectDayOkListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceSelectDayOkListener(final RecurrenceSelectDayListener listener) {
        parent = listener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        CalendarRecurrenceTypes.access$300(parent.owner);
    }

    final RecurrenceSelectDayListener parent;
}
