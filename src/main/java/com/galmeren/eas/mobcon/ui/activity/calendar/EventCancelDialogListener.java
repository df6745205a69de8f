/*
 * Dialog button handler that cancels the dialog and changes nothing on the editor.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventCancelDialogListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventCancelDialogListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
