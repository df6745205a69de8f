/*
 * Dialog item handler that writes the picked entry of thirdChoices into thirdChoiceText and closes
 * the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceChoiceThreeListener implements android.content.DialogInterface.OnClickListener {

    RecurrenceChoiceThreeListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // i is the tapped item's position; a position outside thirdChoices would throw.
        owner.thirdChoiceText.setText(owner.thirdChoices[i]);
        dialoginterface.cancel();
    }

    final CalendarRecurrenceTypes owner;
}
