/*
 * Dialog button listener for the day view whose click only cancels the dialog it belongs to,
 * leaving its CalendarDayView owner untouched.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class DayCancelListener implements android.content.DialogInterface.OnClickListener {
    final CalendarDayView owner;

    DayCancelListener(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
