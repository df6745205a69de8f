/*
 * Dialog button listener that branches on the owner's pendingAction. At 0 it confirms the event
 * action for the default account key; any other value retries the sync through
 * CalendarDayView.retrySync.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.sorting.HashUtil;

final class SyncRetryListener implements DialogInterface.OnClickListener {
    final CalendarDayView owner;

    SyncRetryListener(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (this.owner.pendingAction == 0) {
            CalendarDayView.confirmEventAction(this.owner, HashUtil.defaultKey);
        } else {
            CalendarDayView.retrySync(this.owner);
        }
    }
}
