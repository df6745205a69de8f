/*
 * Save button handler that populates the task for the editor's account id, returns RESULT_OK to
 * the caller and closes the editor.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskSaveClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    TaskSaveClickListener(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.staticPopulateTask(this.activity.account.getId());
        // -1 is Activity.RESULT_OK; it must be set before finish() so the caller receives it.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
