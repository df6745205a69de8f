package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * A listener for the recurrence picker.
 */
final class RecurrenceShowDialog0Listener implements View.OnClickListener {
    final private TaskRecurrenceTypes owner;

    /**
     * The constructor for this dialog listener.
     */
    RecurrenceShowDialog0Listener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Shows dialog 0 when the user presses the button.
     */
    public final void onClick(final View v) {
        this.owner.showDialog(0);
    }

}
