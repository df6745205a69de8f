package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener that opens a link and closes the reminder.
 */
final class ReminderOpenUriListener implements DialogInterface.OnClickListener {
    private final Uri uri;
    private final TaskReminderView owner;

    /**
     * Constructor for this listener.
     */
    ReminderOpenUriListener(final TaskReminderView owner, final Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }
    
    /**
     * Opens the link, unregisters the screen receiver
     * and finishes the reminder.
     */
    @SuppressWarnings("static-access")
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent i = new Intent(Intent.ACTION_VIEW, this.uri);
        this.owner.startActivity(i);
        try {
            com.galmeren.eas.sorting.AppState.screenReceiverRegistered = false;
            this.owner.unregisterReceiver(this.owner.screenReceiver);
        } catch (Exception e) {
        }
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        this.owner.finish();
        com.galmeren.eas.sorting.AppState.reminderActive = false;

    }
}
