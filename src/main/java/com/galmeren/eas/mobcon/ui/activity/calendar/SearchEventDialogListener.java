/*
 * Dialog button listener that logs through SearchEvent.doLog and then returns focus to the event
 * name field.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class SearchEventDialogListener implements DialogInterface.OnClickListener {
    final SearchEvent event;

    SearchEventDialogListener(SearchEvent s) {
        event = s;
    }

    public final void onClick(DialogInterface dialog, int id) {
        SearchEvent.doLog();
        event.eventNameField.requestFocus();
    }
}
