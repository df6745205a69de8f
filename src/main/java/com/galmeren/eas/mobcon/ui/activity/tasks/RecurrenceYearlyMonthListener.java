package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the month selected from the
 * dialog to set the month for yearly
 * recurrences.
 */
final class RecurrenceYearlyMonthListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    RecurrenceYearlyMonthListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the month for the yearly recurrence.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.yearlyMonthButton.setText(this.owner.monthNames[which]);
        dialog.cancel();
    }
}
