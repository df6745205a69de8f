/*
 * Click handler for the all-day check box that hides or shows the start and end time fields, then
 * focuses the box.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventRepeatVisibilityListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventRepeatVisibilityListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        // Visibility changes only while the repeat field reads "Once", and any other repeat value
        // leaves the time fields as they are. In that case, checked hides both time fields and
        // unchecked shows them again.
        if (eventEdit.allDayCheck.isChecked()) {
            if (eventEdit.repeatField.getText().toString().equals("Once")) {
                eventEdit.startTimeField.setVisibility(View.GONE);
                eventEdit.endTimeField.setVisibility(View.GONE);
            }
        } else {
            if (eventEdit.repeatField.getText().toString().equals("Once")) {
                eventEdit.startTimeField.setVisibility(View.VISIBLE);
                eventEdit.endTimeField.setVisibility(View.VISIBLE);
            }
        }
        eventEdit.allDayCheck.requestFocusFromTouch();
    }
}
