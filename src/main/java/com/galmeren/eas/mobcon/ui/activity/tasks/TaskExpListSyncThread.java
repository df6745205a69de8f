/*
 * Background thread that turns ping off for TaskExpList.account's email, then runs
 * TaskExpList.refreshFolders for the owner. TaskExpList.account must be set before the thread
 * starts, because its email is read first.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;

/**
 * Runs the folder sync in the background.
 */
final class TaskExpListSyncThread extends Thread
{
	final TaskExpList owner;
	TaskExpListSyncThread(final TaskExpList task) { super(); owner = task; }
	
	@Override
	public final void run()
	{
		PingManager.accountPingEnabled.put(TaskExpList.account
                .getEmail(), false);
        final boolean accountSetupNeeded = EASSync.accountSetupNeeded;
        TaskExpList.refreshFolders(this.owner);
	}
}
