package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the ordinal selected from the
 * dialog to set the ordinal for yearly recurrences.
 */
final class RecurrenceYearlyOrdinalListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    RecurrenceYearlyOrdinalListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the ordinal of the yearly recurrence.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.yearlyOrdinalButton.setText(this.owner.ordinalNames[which]);
        dialog.cancel();
    }
}
