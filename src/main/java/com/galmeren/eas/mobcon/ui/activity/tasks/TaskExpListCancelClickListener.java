/*
 * Dialog button listener whose click cancels the dialog it belongs to, which runs that dialog's
 * cancel listener if one is set.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 */
final class TaskExpListCancelClickListener implements DialogInterface.OnClickListener
{
	final TaskExpList owner;
	TaskExpListCancelClickListener(final TaskExpList tasklist) { owner = tasklist; }
	
	@Override
	public final void onClick(DialogInterface dialog, int item)
	{
		dialog.cancel();
	}
}
