/*
 * Background thread whose run calls the owner's loadTasks, so the load happens off the thread that
 * starts it.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

/**
 * Class that handles loadTasks in thread.
 */
final class TaskExpListLoadThread extends Thread
{
	final TaskExpList owner;
	TaskExpListLoadThread(final TaskExpList tasklist) { super(); owner = tasklist; }
	
	@Override
	public final void run()
	{
		this.owner.loadTasks();
	}
}
