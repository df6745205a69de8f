/*
 * Dialog button handler that saves and closes the editor, with the path chosen by its mode.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

import com.galmeren.eas.sorting.HashUtil;

final class EventSaveDialogListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventSaveDialogListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 saves a new event, sets RESULT_OK and finishes here. Any other mode sets
        // RESULT_OK and hands the rest to finishAfterSave.
        if (eventEdit.mode == 0) {
            eventEdit.saveNewEvent(HashUtil.defaultKey);
            eventEdit.setResult(Activity.RESULT_OK);
            eventEdit.finish();
        } else {
            eventEdit.setResult(Activity.RESULT_OK);
            CalendarEventAddEdit.finishAfterSave(eventEdit, HashUtil.defaultKey);
        }
    }
}
