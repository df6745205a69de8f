/*
 * Click handler for the recurrence check box that calls enableRecurrence when the box is checked
 * and clearRecurrence otherwise, then focuses it. The box has already toggled when onClick runs,
 * so isChecked reports the new state.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventToggleClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventToggleClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        if (eventEdit.recurrenceCheck.isChecked()) {
            eventEdit.enableRecurrence();
        } else {
            CalendarEventAddEdit.clearRecurrence(eventEdit);
        }
        eventEdit.recurrenceCheck.requestFocusFromTouch();
    }
}
