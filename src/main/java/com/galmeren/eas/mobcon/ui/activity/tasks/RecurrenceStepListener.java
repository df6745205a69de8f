package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Runs the step action of the recurrence screen.
 */
final class RecurrenceStepListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    RecurrenceStepListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Runs the step action when pressed.
     */
    public final void onClick(final View v) {
        this.owner.stepAction();
    }
}
