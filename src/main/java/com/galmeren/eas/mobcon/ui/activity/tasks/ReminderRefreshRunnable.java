package com.galmeren.eas.mobcon.ui.activity.tasks;

/**
 * Wraps loadOwnedItems so it can be posted or scheduled as a Runnable.
 */
final class ReminderRefreshRunnable
	implements Runnable
{

	public void run()
	{
		reminderView.loadOwnedItems();
	}

	final TaskReminderView reminderView;

	ReminderRefreshRunnable(TaskReminderView taskreminderview)
	{
		super();
		reminderView = taskreminderview;
	}
}
