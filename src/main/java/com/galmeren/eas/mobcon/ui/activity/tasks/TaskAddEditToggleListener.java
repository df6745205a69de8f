/*
 * Shows the start and end fields while the reminder checkbox is checked and removes them from the
 * layout otherwise. Either way, focus then moves to the alarm checkbox.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;

final class TaskAddEditToggleListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		if(editView.reminderCheck.isChecked())
		{
			editView.startField.setVisibility(View.VISIBLE);
			editView.endField.setVisibility(View.VISIBLE);
			editView.alarmCheck.requestFocus();
			editView.alarmCheck.requestFocusFromTouch();
		} else
		{
			// GONE frees the fields' layout space, unlike INVISIBLE.
			editView.startField.setVisibility(View.GONE);
			editView.endField.setVisibility(View.GONE);
			editView.alarmCheck.requestFocus();
			editView.alarmCheck.requestFocusFromTouch();
		}
	}

	final TaskAddEdit editView;

	TaskAddEditToggleListener(TaskAddEdit taskaddedit)
	{
		super();
		editView = taskaddedit;
	}
}
