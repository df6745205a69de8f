package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Listens to the radio button for weekly recurrences.
 */
final class RecurrenceWeeklyRadioListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this weekly recurrence listener.
     */
    RecurrenceWeeklyRadioListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Fires when the user selects the weekly radio button.
     */
    public final void onClick(final View v) {
        this.owner.regenerateRadio.setChecked(false);
        this.owner.weeklyRadio.requestFocusFromTouch();
    }

}
