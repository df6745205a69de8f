package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the ordinal selected from the
 * dialog to set the ordinal for monthly recurrences.
 */
final class RecurrenceMonthlyOrdinalListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this ordinal choice listener.
     */
    RecurrenceMonthlyOrdinalListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the ordinal of the month.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.monthlyOrdinalButton.setText(this.owner.ordinalNames[which]);
        dialog.cancel();
    }
}
