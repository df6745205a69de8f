/*
 * Dialog button handler with an empty body, so pressing its button does nothing beyond the
 * dialog's own behaviour.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventIgnoreDialogListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventIgnoreDialogListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
