package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Listens to the regenerate radio button, which applies to
 * the Daily, Weekly, Monthly and Yearly recurrence types.
 */
final class RecurrenceFrequencyListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this listener.
     */
    RecurrenceFrequencyListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unselects the pattern radio buttons of the current recurrence type.
     */
    public final void onClick(final View v) {
        if (this.owner.recurrenceType.equals("Daily")) {
            this.owner.dailyEveryRadio.setChecked(false);
            this.owner.dailyWeekdayRadio.setChecked(false);
        } else if (this.owner.recurrenceType.equals("Weekly")) {
            this.owner.weeklyRadio.setChecked(false);
        } else if (this.owner.recurrenceType.equals("Monthly")) {
            this.owner.monthlyDayRadio.setChecked(false);
            this.owner.monthlyWeekdayRadio.setChecked(false);

        } else if (this.owner.recurrenceType.equals("Yearly")) {
            this.owner.yearlyDateRadio.setChecked(false);
            this.owner.yearlyWeekdayRadio.setChecked(false);
        }
        this.owner.regenerateRadio.requestFocusFromTouch();

    }

}
