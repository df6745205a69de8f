/*
 * Dialog click handler with an empty body, so a press has no effect beyond what the dialog itself
 * does, such as dismissing on a button.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskNoOpClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    TaskNoOpClickListener(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
    }
