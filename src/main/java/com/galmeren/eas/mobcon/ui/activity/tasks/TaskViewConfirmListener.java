/*
 * Applies the pending sync changes, then closes TaskView with result -1; applying comes first so
 * the changes are in place before the activity finishes.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewConfirmListener
	implements android.content.DialogInterface.OnClickListener
{

	public void onClick(DialogInterface dialoginterface, int i)
	{
		taskView.applySyncChanges();
		taskView.setResult(-1);
		taskView.finish();
	}

	final TaskView taskView;

	TaskViewConfirmListener(TaskView taskview)
	{
		super();
		taskView = taskview;
	}
}
