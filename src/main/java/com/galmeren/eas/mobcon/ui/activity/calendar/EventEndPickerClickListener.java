/*
 * Click handler that shows the editor's managed dialog with id 9 and then moves focus to the
 * end-date field.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventEndPickerClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventEndPickerClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.showDialog(9);
        eventEdit.endDateField.requestFocusFromTouch();
    }
}
