/*
 * Closes TaskView from a dialog button. With no sync error it sets result -1 first; after an error
 * it closes only when the device was wiped, and otherwise leaves the view open.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewBackClickListener
	implements android.content.DialogInterface.OnClickListener
{

	public void onClick(DialogInterface dialoginterface, int i)
	{
		if(!taskView.hasError)
		{
			taskView.setResult(-1);
			taskView.finish();
		} else
		if(com.galmeren.eas.account.PolicyManager.deviceWiped)
			taskView.finish();
	}

	final TaskView taskView;

	TaskViewBackClickListener(TaskView taskview)
	{
		super();
		taskView = taskview;
	}
}
