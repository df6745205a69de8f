/*
 * On click, gives the note field focus, even if it is not focusable in touch mode, and then calls
 * invokeInputMethodManager.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditFieldClickListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		addEditView.noteField.requestFocusFromTouch();
		addEditView.invokeInputMethodManager();
	}

	final TaskAddEdit addEditView;

	TaskAddEditFieldClickListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
