package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the day selected from the
 * dialog to set the day of the week for
 * yearly recurrences.
 */
final class RecurrenceYearlyWeekdayListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    RecurrenceYearlyWeekdayListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the day of the week.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.yearlyDayOfWeekButton.setText(this.owner.dayNames[which]);
        dialog.cancel();
    }
}
