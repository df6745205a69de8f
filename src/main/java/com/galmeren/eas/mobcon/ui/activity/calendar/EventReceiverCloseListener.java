/*
 * Dialog button handler that unregisters the editor's finishReceiver and then finishes the editor.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventReceiverCloseListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventReceiverCloseListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // unregisterReceiver throws if the receiver is not registered; that exception is dropped
        // so finish still runs.
        try {
            eventEdit.unregisterReceiver(eventEdit.finishReceiver);
        } catch (Exception ignored) {
        }
        eventEdit.finish();
    }
}
