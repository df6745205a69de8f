/*
 * Shows the alarm options when the alarm checkbox is checked and hides them otherwise.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditAlarmToggleListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		// GONE rather than INVISIBLE, so hidden options take no layout space.
		if(addEditView.alarmCheck.isChecked())
			addEditView.alarmOptions.setVisibility(View.VISIBLE);
		else
			addEditView.alarmOptions.setVisibility(View.GONE);
	}

	final TaskAddEdit addEditView;

	TaskAddEditAlarmToggleListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
