/*
 * Click handler for the event form. After resetting shared state, it either confirms an existing
 * item or saves the form, showing a long toast with the error text if the save fails.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.Toast;

import com.galmeren.eas.sorting.HashUtil;

final class EventConfirmClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventConfirmClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        CalendarEventAddEdit.resetState();
        // Confirm applies only to an item with a non-empty id whose sync item has type "T" and no
        // pending action. Any other case, including a new event with a null id, goes to saveEvent.
        if (eventEdit.eventId != null && !eventEdit.eventId.equals("") && eventEdit.syncItem != null && eventEdit.syncItem.getType().equals("T") && eventEdit.pendingAction == null) {
            eventEdit.confirmEvent();
        } else {
            try {
                CalendarEventAddEdit.saveEvent(eventEdit, HashUtil.defaultKey);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(v.getContext(), "Could not save event: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
