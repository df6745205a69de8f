/*
 * Click handler that focuses the editor's choice field and then calls
 * CalendarEventAddEdit.openChoices, the same pair of steps the choice touch listener runs.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventFieldFocusClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventFieldFocusClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.choiceField.requestFocusFromTouch();
        CalendarEventAddEdit.openChoices(eventEdit);
    }
}
