package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

/**
 * Opens dialog 2 of the task editor.
 */
final class TaskAddEditFocusListener implements View.OnClickListener {
    private final TaskAddEdit owner;

    /**
     * Constructor for this focus listener.
     */
    TaskAddEditFocusListener(final TaskAddEdit owner) {
        this.owner = owner;
    }
    
    /**
     * Opens the dialog and focuses on the proper field.
     */
    public final void onClick(final View v) {
        this.owner.showDialog(2);
        this.owner.dateField.requestFocusFromTouch();
        this.owner.dateField.requestFocus();
    }

}
