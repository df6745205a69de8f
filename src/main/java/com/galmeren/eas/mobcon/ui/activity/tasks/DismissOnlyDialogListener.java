package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Merely dismisses the dialog.
 */
final class DismissOnlyDialogListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this dialog listener.
     */
    DismissOnlyDialogListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Cancels the dialog when the button is pressed.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
