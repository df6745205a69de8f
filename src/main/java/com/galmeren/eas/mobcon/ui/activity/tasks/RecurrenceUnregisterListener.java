package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Unregisters the receiver and cancels the recurrence screen.
 */
final class RecurrenceUnregisterListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;

    
    /**
     * Constructor for this unregistration listener.
     */
    RecurrenceUnregisterListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Unregisters the screen receiver, ignoring failures, then cancels.
     */
    public final void onClick(final View v) {
        try {
            this.owner.unregisterReceiver(this.owner.screenReceiver);
        } catch (Exception e) {
        }
        this.owner.cancelRecurrence();
    }

}
