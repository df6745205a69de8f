/*
 * Opens dialog 4 from the editor and moves focus to the start field.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditStartClickListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		addEditView.showDialog(4);
		// requestFocusFromTouch lets the field take focus even if it is not focusable in touch
		// mode.
		addEditView.startField.requestFocusFromTouch();
        addEditView.startField.requestFocus();
	}

	final TaskAddEdit addEditView;

	TaskAddEditStartClickListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
