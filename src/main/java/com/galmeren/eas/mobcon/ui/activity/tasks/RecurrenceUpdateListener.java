package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Updates the recurrence for a task.
 */
final class RecurrenceUpdateListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this submit listener.
     */
    RecurrenceUpdateListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Update the recurrence for the task.
     */
    public final void onClick(final View v) {
        this.owner.updateRecurrence();
    }

}
