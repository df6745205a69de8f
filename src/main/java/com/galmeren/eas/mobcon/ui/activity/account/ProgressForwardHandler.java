/*
 * Forwards each message's what code to ProgressView.progressHandler as an empty message, so
 * arguments and data are dropped. Nothing is forwarded while EASSync.suppressAlerts is set.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressForwardHandler
	extends Handler
{

	ProgressForwardHandler(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void handleMessage(Message message)
    {
        if(!EASSync.suppressAlerts)
            ProgressView.progressHandler.sendEmptyMessage(message.what);
    }

    final AccountSettings accountSettings;
}
