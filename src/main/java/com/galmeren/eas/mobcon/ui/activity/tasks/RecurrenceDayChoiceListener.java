package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Allows the user to select multiple days of the week
 * when creating the recurrence.
 */
final class RecurrenceDayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this day choice listener.
     */
    RecurrenceDayChoiceListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Updates the day selection as they change.
     */
    public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
        this.owner.selectedDays[which] = isChecked;
    }
}
