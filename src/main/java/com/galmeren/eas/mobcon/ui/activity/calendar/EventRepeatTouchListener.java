/*
 * Touch handler for the repeat field that focuses it and calls openRepeat when the finger lifts.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

final class EventRepeatTouchListener implements View.OnTouchListener {
    final CalendarEventAddEdit eventEdit;

    EventRepeatTouchListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so one tap fires this once rather than on both down
        // and up.
        if (event.getAction() == 1) {
            eventEdit.repeatField.requestFocusFromTouch();
            CalendarEventAddEdit.openRepeat(eventEdit);
        }
        // Returning true consumes every touch event, so the view's own touch handling, including
        // any click listener, never receives them.
        return true;
    }
}
