/*
 * Handles a tap on a list dialog by closing the dialog and passing the tapped entry's text to the
 * month view.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class CalendarChoiceListener implements DialogInterface.OnClickListener {

    private final CharSequence choices[];
    final CalendarMonthView monthView;

    CalendarChoiceListener(CalendarMonthView calendarmonthview, CharSequence acharsequence[]) {
        super();
        monthView = calendarmonthview;
        choices = acharsequence;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        // The tapped index is used directly to read choices, so the array must list entries in the
        // same order the dialog shows them.
        monthView.openChoice(choices[i]);
    }
}
