/*
 * Dialog item listener that closes the chooser and stores the account name at the clicked index of
 * the owner's accountNames as AppState.selectedAccount. It then reloads the tasks for that
 * account.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.sorting.AppState;

/**
 * Selects the chosen entry and reloads the tasks.
 */
final class TaskExpListFolderClickListener implements DialogInterface.OnClickListener
{
	final TaskExpList owner;
	TaskExpListFolderClickListener(final TaskExpList tasklist) { owner = tasklist; }
	
	@Override
	public final void onClick(DialogInterface dialog, int item)
	{
		dialog.cancel();
        AppState.selectedAccount = this.owner.accountNames[item];
        this.owner.reloadTasks();
	}
}
