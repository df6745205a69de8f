package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewActionListener implements DialogInterface.OnClickListener {
    final UniversalDayView view;

    UniversalDayViewActionListener(UniversalDayView u) {
        view = u;
    }

    /**
     * actionType 0 deletes the event; any other value copies it to the selected calendar.
     */
    public final void onClick(DialogInterface dialog, int id) {
        if (view.actionType == 0) {
            view.deleteEvent(com.galmeren.eas.sorting.HashUtil.defaultKey);
        } else {
            UniversalDayView.copyEventToSelectedCalendar();
        }
    }
}
