/*
 * Opens dialog 7 and focuses the option field.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditOptionClickListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		addEditView.showDialog(7);
		// Result -1 is set before the dialog is answered, so the caller receives it even if the
		// user backs out, unless the result is set again.
		addEditView.setResult(-1);
		addEditView.optionField.requestFocusFromTouch();
	}

	final TaskAddEdit addEditView;

	TaskAddEditOptionClickListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
