/*
 * Click handler that unregisters the owner's finish receiver and then ends editing on the
 * CalendarRecurrenceTypes screen.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceCancelReceiverListener implements android.view.View.OnClickListener {

    RecurrenceCancelReceiverListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        try {
            owner.unregisterReceiver(owner.finishReceiver);
        }
        catch(Exception exception) { }
        owner.finishEditing();
    }

    final CalendarRecurrenceTypes owner;
}
