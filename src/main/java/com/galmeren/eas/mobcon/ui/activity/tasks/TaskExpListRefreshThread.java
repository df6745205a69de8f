/*
 * Background thread that runs the owner's loadTasks when started, keeping the load off the
 * starting thread.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

/**
 * Loads the tasks in the background.
 */
final class TaskExpListRefreshThread extends Thread
{
	final TaskExpList owner;
	TaskExpListRefreshThread(final TaskExpList tasklist) { super(); owner = tasklist; }
	
	@Override
	public final void run()
	{
		this.owner.loadTasks();
	}	
}
