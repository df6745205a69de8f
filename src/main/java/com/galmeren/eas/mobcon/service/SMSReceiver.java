package com.galmeren.eas.mobcon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

/**
 * An incoming SMS (the operator's setup push) brings up the account setup screen, UserSelection.
 * The launch is repeated until UserSelection shows and cancels syncTimer.
 */
public class SMSReceiver extends BroadcastReceiver
{
	public static Timer syncTimer;

	Context context;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		this.context = context.getApplicationContext();
		if (syncTimer != null)
			syncTimer.cancel();
		syncTimer = new Timer();
		syncTimer.schedule(new HomeLauncherTask(this), 0L, 5000L);
	}
}
