package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Listens to the second radio button for yearly recurrences.
 */
final class RecurrenceYearlyWeekdayRadioListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this radio button listener.
     */
    RecurrenceYearlyWeekdayRadioListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unselect the other radio buttons.
     */
    public final void onClick(final View v) {
        this.owner.yearlyDateRadio.setChecked(false);
        this.owner.regenerateRadio.setChecked(false);
        this.owner.yearlyWeekdayRadio.requestFocusFromTouch();
    }

}
