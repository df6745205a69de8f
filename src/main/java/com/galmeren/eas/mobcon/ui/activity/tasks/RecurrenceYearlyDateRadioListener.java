package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Listens to the first radio button for yearly recurrences.
 */
final class RecurrenceYearlyDateRadioListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this radio button listener.
     */
    RecurrenceYearlyDateRadioListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unselect the other radio buttons.
     */
    public final void onClick(final View v) {
        this.owner.yearlyWeekdayRadio.setChecked(false);
        this.owner.regenerateRadio.setChecked(false);
        this.owner.yearlyDateRadio.requestFocusFromTouch();
    }

}
