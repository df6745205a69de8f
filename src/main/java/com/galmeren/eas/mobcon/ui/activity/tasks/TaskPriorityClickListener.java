/*
 * Reads the checked rows of an alert dialog's list and stores the matching numeric priority and
 * its label on the task editor.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class TaskPriorityClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    TaskPriorityClickListener(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The cast requires the dialog to be an AlertDialog; any other DialogInterface throws
        // ClassCastException.
        SparseBooleanArray sparseBooleanArray = ((AlertDialog) dialogInterface).getListView().getCheckedItemPositions();
        // Rows are tested in order and the first checked one wins: row 0 gives 2 (High), row 1
        // gives 1 (Normal), row 2 gives 0 (Low); with none checked, the priority and label stay
        // unchanged.
        if (sparseBooleanArray.get(0)) {
            this.activity.priority = 2;
            this.activity.priorityView.setText("High");
        } else if (sparseBooleanArray.get(1)) {
            this.activity.priority = 1;
            this.activity.priorityView.setText("Normal");
        } else if (sparseBooleanArray.get(2)) {
            this.activity.priority = 0;
            this.activity.priorityView.setText("Low");
        }
    }
    }
