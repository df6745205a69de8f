/*
 * Dialog item handler that writes the picked entry of secondChoices into fifthChoiceText and
 * closes the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceChoiceFiveListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceChoiceFiveListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // i is the tapped position and must lie within secondChoices, the array the second choice
        // also uses.
        owner.fifthChoiceText.setText(owner.secondChoices[i]);
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
