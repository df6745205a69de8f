/*
 * Dialog item handler that writes the picked entry into sixthChoiceText and then closes the
 * dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceChoiceSixListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceChoiceSixListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // The labels come from thirdChoices, the same array the third choice uses; i must lie
        // within it.
        owner.sixthChoiceText.setText(owner.thirdChoices[i]);
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
