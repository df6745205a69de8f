package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Submits the recurrence settings for a task.
 */
final class RecurrenceApplyListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this apply listener.
     */
    RecurrenceApplyListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Restore recurrences for this task.
     */
    public final void onClick(final View v) {
        this.owner.submitRestoreRecurrence();
    }

}
