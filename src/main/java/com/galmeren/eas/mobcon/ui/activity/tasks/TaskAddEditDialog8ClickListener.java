/*
 * Opens dialog 8 from the editor and moves focus to the alarm options view, even if that view is
 * not focusable in touch mode.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditDialog8ClickListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		addEditView.showDialog(8);
		addEditView.alarmOptions.requestFocusFromTouch();
	}

	final TaskAddEdit addEditView;

	TaskAddEditDialog8ClickListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
