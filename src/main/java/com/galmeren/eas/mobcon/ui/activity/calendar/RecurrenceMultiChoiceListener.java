/*
 * Multi-choice handler that mirrors each checkbox change in the day list into owner.checkedDays.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceMultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {

    RecurrenceMultiChoiceListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i, boolean flag) {
        // i is the item position, so checkedDays needs at least as many entries as the dialog has
        // items.
        owner.checkedDays[i] = flag;
    }

    final CalendarRecurrenceTypes owner;
}
