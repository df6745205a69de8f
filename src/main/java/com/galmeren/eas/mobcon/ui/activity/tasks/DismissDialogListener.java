package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Helper listener for dismissing dialog windows.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    DismissDialogListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Dismisses the dialog.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
