package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Unselects the other end radio buttons.
 */
final class RecurrenceEndAfterRadioListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this radio button listener.
     */
    RecurrenceEndAfterRadioListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unselects the other end radio buttons.
     */
    public final void onClick(final View v) {
        this.owner.noEndRadio.setChecked(false);
        this.owner.endByRadio.setChecked(false);
        this.owner.endAfterRadio.requestFocusFromTouch();
    }

}
