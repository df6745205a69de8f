/*
 * Dialog button listener that closes the calendar day view only when PolicyManager.deviceWiped is
 * set; otherwise the click leaves the activity open.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnWipeListener implements DialogInterface.OnClickListener {
    final CalendarDayView owner;

    FinishOnWipeListener(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (PolicyManager.deviceWiped) {
            this.owner.finish();
        }
    }
}
