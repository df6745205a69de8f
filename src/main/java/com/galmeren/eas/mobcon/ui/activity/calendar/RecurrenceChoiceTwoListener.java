/*
 * Dialog item handler that writes the picked entry of secondChoices into secondChoiceText and
 * closes the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceChoiceTwoListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceChoiceTwoListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // i is the tapped item's position; a position outside secondChoices would throw.
        owner.secondChoiceText.setText(owner.secondChoices[i]);
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
