package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Button handler that checks the day selection through CalendarRecurrenceTypes.access$1200 before
 * moving on.
 */
final class RecurrenceSelectDayListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceSelectDayListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // When access$1200 returns true, this dialog closes and access$1300 runs with the owner.
        // Otherwise this dialog stays open and a select_one_day alert is shown on top of it.
        if(CalendarRecurrenceTypes.access$1200(owner)) {
            dialoginterface.cancel();
            CalendarRecurrenceTypes.access$1300(owner);
            return;
        } else {
            AlertDialog alertdialog = (new android.app.AlertDialog.Builder(owner.context)) .create();
            alertdialog.setMessage(owner.getString(R.string.select_one_day));
            // The alert's OK handler receives this listener so that it can reach the owner.
            alertdialog.setButton("OK", new RecurrenceSelectDayOkListener(this));
            alertdialog.show();
            return;
        }
    }

    final CalendarRecurrenceTypes owner;
}
