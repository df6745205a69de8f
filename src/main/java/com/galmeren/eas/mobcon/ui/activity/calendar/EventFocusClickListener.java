/*
 * Click handler whose only effect is to give the notes field focus, as if the user had touched it.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventFocusClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventFocusClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.notesField.requestFocusFromTouch();
    }
}
