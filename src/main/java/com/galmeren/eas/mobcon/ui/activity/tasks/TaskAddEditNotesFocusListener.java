/*
 * Click listener that, on any click, moves touch-mode focus to the body field of the TaskAddEdit
 * it is built with.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditNotesFocusListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		// Only moves touch-mode focus to the body field.
		addEditView.bodyField.requestFocusFromTouch();
	}

	final TaskAddEdit addEditView;

	TaskAddEditNotesFocusListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
