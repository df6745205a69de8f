/*
 * Forwards the what code of each message to the ProgressView handler as an empty message, unless
 * EASSync.suppressAlerts is set. The message's arg and obj fields are not passed on.
 */
package com.galmeren.eas.mobcon.service;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler
{
	ProgressForwardHandler(final PingService service)
	{
        this.service = service;
	}
	
	@Override
	public final void handleMessage(final Message message)
	{
		if (!EASSync.suppressAlerts)
		{
			ProgressView.handler.sendEmptyMessage(message.what);
		}
	}

	final PingService service;
}
