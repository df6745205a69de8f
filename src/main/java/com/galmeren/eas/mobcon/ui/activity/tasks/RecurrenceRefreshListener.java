package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Refreshes the recurrence screen when pressed.
 */
final class RecurrenceRefreshListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this refresh listener.
     */
    RecurrenceRefreshListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Refreshes the layout when pressed.
     */
    public final void onClick(final View v) {
        this.owner.refreshScreen();
    }
}
