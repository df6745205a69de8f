package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Listens for the day selected from the
 * dialog to set the day of the week for monthly recurrences.
 */
final class RecurrenceMonthlyWeekdayListener implements DialogInterface.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    RecurrenceMonthlyWeekdayListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the day of the week for the day of the month.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.monthlyDayOfWeekButton.setText(this.owner.dayNames[which]);
        dialog.cancel();
    }
}
