/*
 * Dialog click handler with an empty body; pressing it changes no editor state and leaves the
 * result to the dialog's own behavior.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskNoOpDialogListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    TaskNoOpDialogListener(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
    }
