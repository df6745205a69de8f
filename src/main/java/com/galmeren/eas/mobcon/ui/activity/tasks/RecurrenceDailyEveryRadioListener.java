package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Listens to the first radio button for daily recurrences.
 */
final class RecurrenceDailyEveryRadioListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this daily recurrence listener.
     */
    RecurrenceDailyEveryRadioListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unselects the other daily radio buttons.
     */
    public final void onClick(final View v) {
        this.owner.dailyWeekdayRadio.setChecked(false);
        this.owner.regenerateRadio.setChecked(false);
        this.owner.dailyEveryRadio.requestFocusFromTouch();
    }

}
