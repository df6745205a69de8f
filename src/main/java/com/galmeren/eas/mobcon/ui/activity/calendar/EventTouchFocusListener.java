/*
 * Touch handler for the choice field that focuses it and calls openChoices on action 1,
 * MotionEvent.ACTION_UP. It returns true for every event, consuming the whole gesture so each tap
 * opens the list once.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

final class EventTouchFocusListener implements View.OnTouchListener {
    final CalendarEventAddEdit eventEdit;

    EventTouchFocusListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 1) {
            eventEdit.choiceField.requestFocusFromTouch();
            CalendarEventAddEdit.openChoices(eventEdit);
        }
        return true;
    }
}
