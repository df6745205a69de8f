/*
 * Dialog button handler that cancels the dialog it was pressed in, so the dialog's cancel
 * listener, if one is set, also runs.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskCancelClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    TaskCancelClickListener(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
