/*
 * Dialog button handler that saves the event through CalendarEventAddEdit.saveEvent with
 * HashUtil.defaultKey; any failure is only printed and is not reported to the user.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.sorting.HashUtil;

final class EventErrorOkListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventErrorOkListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            CalendarEventAddEdit.saveEvent(eventEdit, HashUtil.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
