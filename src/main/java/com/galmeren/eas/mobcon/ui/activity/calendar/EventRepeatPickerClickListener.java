/*
 * Click handler that shows the editor's managed dialog with id 8 and then moves focus to the
 * start-time field.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventRepeatPickerClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventRepeatPickerClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.showDialog(8);
        eventEdit.startTimeField.requestFocusFromTouch();
    }
}
