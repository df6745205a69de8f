/*
 * Reads the choice from a priority list dialog and stores it in the activity's priority field as
 * 1, 3 or 5, then closes the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class PriorityDialogListener implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    PriorityDialogListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Positions 0, 1 and 2 map to 1, 3 and 5 in that order; the first checked position wins,
        // and if none is checked the previous priority is kept.
        SparseBooleanArray checkedItemsPositions = ((AlertDialog) dialogInterface).getListView().getCheckedItemPositions();
        if (checkedItemsPositions.get(0)) {
            activity.priority = 1;
        } else if (checkedItemsPositions.get(1)) {
            activity.priority = 3;
        } else if (checkedItemsPositions.get(2)) {
            activity.priority = 5;
        }
        dialogInterface.dismiss();
    }
}
