/*
 * Brings the UserSelection activity to the front as a new task, using the receiver's context and
 * the home category. Its flags clear any activities above UserSelection and reset the task if
 * needed.
 */
package com.galmeren.eas.mobcon.service;

import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.UserSelection;

final class HomeLaunchRunnable implements Runnable
{
	HomeLaunchRunnable(final HomeLauncherTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		final Intent intent = new Intent(task.receiver.context, UserSelection.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		task.receiver.context.startActivity(intent);
	}
	
	final HomeLauncherTask task;
}
