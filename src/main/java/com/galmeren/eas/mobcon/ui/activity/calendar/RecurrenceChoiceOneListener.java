/*
 * Dialog item handler that writes the picked entry of firstChoices into firstChoiceText and closes
 * the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceChoiceOneListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceChoiceOneListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // i is the tapped item's position; a position outside firstChoices would throw.
        owner.firstChoiceText.setText(owner.firstChoices[i]);
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
