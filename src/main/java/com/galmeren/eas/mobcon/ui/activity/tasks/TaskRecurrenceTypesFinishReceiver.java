package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the recurrence screen on the remote-wipe broadcast.
 */
final class TaskRecurrenceTypesFinishReceiver extends BroadcastReceiver {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this receiver.
     */
    TaskRecurrenceTypesFinishReceiver(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    public final void onReceive(final Context context, final Intent intent) {
        this.owner.finish();
    }
}
