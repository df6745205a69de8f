/*
 * Click handler that deletes the event being edited by calling CalendarEventAddEdit.deleteEvent
 * with HashUtil.defaultKey; any exception is only printed, and nothing is shown to the user.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

import com.galmeren.eas.sorting.HashUtil;

final class EventActionClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventActionClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        try {
            CalendarEventAddEdit.deleteEvent(eventEdit, HashUtil.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
