package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

/**
 * Helper listener for dismissing the dialog window;
 * note that this also finishes the
 * reminder screen (as opposed to just dismissing the
 * dialog alone).
 */
final class ReminderDismissFinishListener implements DialogInterface.OnClickListener {
    private final TaskReminderView owner;

    /**
     * Constructor for this dialog listener.
     */
    ReminderDismissFinishListener(final TaskReminderView owner) {
        this.owner = owner;
    }
    
    /**
     * Dismisses the dialog.
     */
    @SuppressWarnings("static-access")
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        EASSync.menuCounter = 1;
        this.owner.finish();
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }

    }
}
