/*
 * Click handler that shows the editor's managed dialog with id 10 and then moves focus to the
 * end-time field.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventAlarmPickerClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventAlarmPickerClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.showDialog(10);
        eventEdit.endTimeField.requestFocusFromTouch();
    }
}
