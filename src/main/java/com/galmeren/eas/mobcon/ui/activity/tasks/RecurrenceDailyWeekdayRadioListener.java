package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Listens to the second radio button for daily recurrences.
 */
final class RecurrenceDailyWeekdayRadioListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this radio button listener.
     */
    RecurrenceDailyWeekdayRadioListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unselects the other daily radio buttons.
     */
    public final void onClick(final View v) {
        this.owner.dailyEveryRadio.setChecked(false);
        this.owner.regenerateRadio.setChecked(false);
        this.owner.dailyWeekdayRadio.requestFocusFromTouch();
    }

}
