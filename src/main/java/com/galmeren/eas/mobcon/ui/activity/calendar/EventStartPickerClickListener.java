/*
 * Click handler that shows the editor's managed dialog with id 7 and then moves focus to the
 * start-date field.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventStartPickerClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventStartPickerClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.showDialog(7);
        eventEdit.startDateField.requestFocusFromTouch();
    }
}
