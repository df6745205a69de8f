package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

/**
 * Helper listener that dismisses the dialog and
 * finishes the reminder.
 */
final class ReminderExitDialogListener implements DialogInterface.OnClickListener {
    private final TaskReminderView owner;

    /**
     * Constructor for this dialog listener.
     */
    ReminderExitDialogListener(final TaskReminderView owner) {
        this.owner = owner;
    }
    
    /**
     * Dismisses the dialog and finishes the reminder.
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
