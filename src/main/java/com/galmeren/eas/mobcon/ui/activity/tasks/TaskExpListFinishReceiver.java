/*
 * Broadcast receiver that closes the task list when its intent arrives and clears
 * AppState.reminderActive. It resets EASSync.menuCounter to 1 only when the counter is 3; other
 * values are left as they are.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

/**
 * Finish activity when an intent is received.
 */
final class TaskExpListFinishReceiver extends BroadcastReceiver
{
	final TaskExpList owner;
	TaskExpListFinishReceiver(final TaskExpList tasklist)
	{
		super();
		owner = tasklist;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
    {
        this.owner.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3)
        {
            EASSync.menuCounter = 1;
        }
    }
}
