package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewActionListener implements DialogInterface.OnClickListener {
    final UniversalDayView view;

    UniversalDayViewActionListener(UniversalDayView u) {
        view = u;
    }

    /**
     * actionType 0 deletes the event; cancelling (3) or declining (6) a meeting also takes it out
     * of the calendar.
     */
    public final void onClick(DialogInterface dialog, int id) {
        if (view.actionType == 0) {
            view.deleteSelectedEvent(com.galmeren.eas.sorting.HashUtil.defaultKey);
        } else {
            view.deleteSelectedEvent(com.galmeren.eas.sorting.HashUtil.defaultKey);
        }
    }
}
