/*
 * Handler that forwards each message's what code to the shared ProgressView.progressHandler as an
 * empty message. It drops the message while EASSync.suppressAlerts is set, so the progress view
 * only follows while alerts are allowed.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

/**
 * The progress handler.
 */
final class TaskAddEditProgressHandler extends Handler
{
	final TaskAddEdit owner;
	TaskAddEditProgressHandler(final TaskAddEdit task)
    {
		super();
		owner = task;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (!EASSync.suppressAlerts)
        {
            ProgressView.progressHandler.sendEmptyMessage(msg.what);
        }
	}
}
