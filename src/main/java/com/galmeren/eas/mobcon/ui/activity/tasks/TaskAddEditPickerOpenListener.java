/*
 * Click handler that opens the owner's dialog with id 1 through showDialog, then moves focus to
 * the subject field.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditPickerOpenListener implements View.OnClickListener
{
	final TaskAddEdit owner;
	TaskAddEditPickerOpenListener(final TaskAddEdit task) { owner = task; }
	
	@Override
	public final void onClick(final View view) {
        this.owner.showDialog(1);
        this.owner.subjectField.requestFocusFromTouch();
        this.owner.subjectField.requestFocus();
        
    }
}
