/*
 * Negative-button handler for the default-schedule prompt; its empty body leaves the schedule and
 * the stored settings unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class ScheduleCancelListener implements DialogInterface.OnClickListener {
    final ScheduleItemClickListener owner;

    ScheduleCancelListener(ScheduleItemClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
