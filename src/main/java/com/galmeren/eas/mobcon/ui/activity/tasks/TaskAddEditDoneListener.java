/*
 * Routes the editor's done button to TaskAddEdit.finishEditing, which holds the logic.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditDoneListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		addEditView.finishEditing();
	}

	final TaskAddEdit addEditView;

	TaskAddEditDoneListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
