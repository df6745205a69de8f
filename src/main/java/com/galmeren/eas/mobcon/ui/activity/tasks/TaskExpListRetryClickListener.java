/*
 * Dialog button listener whose click starts another sync attempt through TaskExpList.retrySync,
 * passing the owning list.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * The retry click listener.
 */
final class TaskExpListRetryClickListener implements DialogInterface.OnClickListener
{
	final TaskExpList owner;
	TaskExpListRetryClickListener(final TaskExpList tasklist) { owner = tasklist; }
	
	@Override
	public final void onClick(DialogInterface dialog, int item)
	{
		TaskExpList.retrySync(this.owner);
    }
}
