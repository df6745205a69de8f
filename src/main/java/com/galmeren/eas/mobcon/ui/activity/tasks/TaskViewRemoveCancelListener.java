/*
 * Cancels the dialog on click, which also fires any cancel listener the dialog has.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewRemoveCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}

	final TaskView taskView;

	TaskViewRemoveCancelListener(TaskView taskview)
	{
		super();
		taskView = taskview;
	}
}
