/*
 * When a broadcast arrives, finishes the owning reminder screen, clears the shared reminder-active
 * flag and moves the sync menu counter from 3 back to 1.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

/**
 * Closes the reminder when a broadcast is received.
 */
final class ReminderFinishReceiver extends BroadcastReceiver {
    private final TaskReminderView owner;

    /**
     * Constructor for this broadcast receiver.
     */
    ReminderFinishReceiver(final TaskReminderView owner) {
        super();
        this.owner = owner;
    }

    /**
     * Finishes the reminder.
     */
    @Override
    @SuppressWarnings("static-access")
    public final void onReceive(final Context context, final Intent intent) {
        this.owner.finish();
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        // The counter is reset only when it holds 3; any other value is left as it is.
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }

    }
}
