package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.Toast;

import com.galmeren.eas.sorting.HashUtil;

/**
 * Saves the event with the default sync key.
 */
final class EventSaveClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventSaveClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {

        // Failures are printed and shown to the user but never rethrown, so the screen stays open.
        try {
            CalendarEventAddEdit.saveEvent(eventEdit, HashUtil.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(v.getContext(), "Could not save event: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
