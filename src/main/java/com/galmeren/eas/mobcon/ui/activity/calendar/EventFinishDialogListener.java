/*
 * Dialog button handler that sets RESULT_OK and finishes the editor; the result is set before
 * finish so the calling activity receives it.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

final class EventFinishDialogListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventFinishDialogListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        eventEdit.setResult(Activity.RESULT_OK);
        eventEdit.finish();
    }
}
