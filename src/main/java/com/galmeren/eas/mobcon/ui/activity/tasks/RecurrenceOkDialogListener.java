package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the OK button of the "select one day" message.
 */
final class RecurrenceOkDialogListener implements DialogInterface.OnClickListener {
    private final RecurrenceDaySelectionListener owner;

    /**
     * Constructor for this dialog listener.
     */
    RecurrenceOkDialogListener(final RecurrenceDaySelectionListener owner) {
        this.owner = owner;
    }

    /**
     * Closes the message and shows the day dialog again.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        this.owner.owner.stepAction();
    }
}
