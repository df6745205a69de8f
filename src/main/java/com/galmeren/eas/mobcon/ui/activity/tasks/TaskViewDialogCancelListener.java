/*
 * Cancels the dialog when its button is pressed; unlike a plain dismiss, cancel also fires any
 * cancel listener set on the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewDialogCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	final TaskView taskView;

	TaskViewDialogCancelListener(TaskView taskview)
	{
		super();
		taskView = taskview;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}
}
