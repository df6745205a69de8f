/*
 * Opens dialog 5 from the editor and moves focus to the end field.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditDialog5ClickListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		addEditView.showDialog(5);
		// requestFocusFromTouch lets the field take focus even if it is not focusable in touch
		// mode.
		addEditView.endField.requestFocusFromTouch();
        addEditView.endField.requestFocus();
	}

	final TaskAddEdit addEditView;

	TaskAddEditDialog5ClickListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
