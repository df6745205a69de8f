package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Uses the user selected days when creating
 * the recurrence item.
 */
final class RecurrenceDaySelectionListener implements DialogInterface.OnClickListener {
    final TaskRecurrenceTypes owner;

    /**
     * Constructor for this data input listener.
     */
    RecurrenceDaySelectionListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * So long as one day is selected, the dialog will close;
     * otherwise the user is told to select one.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        final boolean selection = this.owner.hasSelection();
        if (selection) {
            dialog.cancel();
            this.owner.selectionClosed();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this.owner.context).create();
            alertDialog.setMessage(this.owner.getString(R.string.select_one_day));
            alertDialog.setButton("OK", new RecurrenceOkDialogListener(this));
            alertDialog.show();
        }

    }
}
