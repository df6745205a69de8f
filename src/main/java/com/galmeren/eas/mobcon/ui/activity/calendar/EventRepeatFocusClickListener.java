/*
 * Click handler that focuses the repeat field and then calls CalendarEventAddEdit.openRepeat, the
 * same pair of steps the repeat touch listener runs.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventRepeatFocusClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventRepeatFocusClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.repeatField.requestFocusFromTouch();
        CalendarEventAddEdit.openRepeat(eventEdit);
    }
}
