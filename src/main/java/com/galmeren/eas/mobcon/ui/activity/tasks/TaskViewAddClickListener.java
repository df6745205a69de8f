/*
 * Opens TaskAddEdit from a TaskView dialog button, passing taskPosition as TASK_POS.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;

final class TaskViewAddClickListener
	implements android.content.DialogInterface.OnClickListener
{

	public void onClick(DialogInterface dialoginterface, int i)
	{
		Intent intent = new Intent(taskView.context, TaskAddEdit.class);
		intent.putExtra("TASK_POS", taskView.taskPosition);
		// TaskView receives the editor's result back under request code 2.
		taskView.startActivityForResult(intent, 2);
	}

	final TaskView taskView;

	TaskViewAddClickListener(TaskView taskview)
	{
		super();
		taskView = taskview;
	}
}
