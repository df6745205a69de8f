package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the month selected from the
 * dialog to set the month used with the ordinal
 * day of yearly recurrences.
 */
final class RecurrenceYearlyOrdinalMonthListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this month listener.
     */
    RecurrenceYearlyOrdinalMonthListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the month.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.yearlyOrdinalMonthButton.setText(this.owner.monthNames[which]);
        dialog.cancel();
    }
}
