package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Shows a list of names whose pick sets a button of the recurrence screen.
 */
final class RecurrenceChoiceDialogListener implements View.OnClickListener {
    private final TaskRecurrenceTypes owner;
    private final String[] names;
    private final DialogInterface.OnClickListener pick;

    /**
     * Constructor for this listener.
     */
    RecurrenceChoiceDialogListener(final TaskRecurrenceTypes owner, final String[] names,
            final DialogInterface.OnClickListener pick) {
        this.owner = owner;
        this.names = names;
        this.pick = pick;
    }

    /**
     * Shows the names; Cancel only dismisses the list.
     */
    public final void onClick(final View v) {
        new AlertDialog.Builder(this.owner).setItems(this.names, this.pick)
                .setNegativeButton(R.string.cancel_button, new DismissOnlyDialogListener(this.owner)).create().show();
    }
}
