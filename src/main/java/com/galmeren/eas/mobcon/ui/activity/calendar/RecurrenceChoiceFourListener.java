/*
 * Dialog item handler that writes the picked entry into fourthChoiceText and then closes the
 * dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceChoiceFourListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceChoiceFourListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // The labels come from firstChoices, the same array the first choice uses; i must lie
        // within it.
        owner.fourthChoiceText.setText(owner.firstChoices[i]);
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
