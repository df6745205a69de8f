/*
 * Dialog button listener that finishes the owning task list only when PolicyManager reports a
 * device wipe. Otherwise the click does nothing in this listener.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

/**
 * Finish on this activity.
 */
final class TaskExpListCloseClickListener implements DialogInterface.OnClickListener
{
	final TaskExpList owner;
	TaskExpListCloseClickListener(final TaskExpList tasklist) { owner = tasklist; }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (PolicyManager.deviceWiped)
		{
			this.owner.finish();
		}
	}
}
