/*
 * Empty dialog button handler: a click does nothing beyond the dialog's own dismissal.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskAddEditNoOpListener
	implements android.content.DialogInterface.OnClickListener
{

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}

	final TaskAddEdit addEditView;

	TaskAddEditNoOpListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
