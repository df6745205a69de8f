package com.galmeren.eas.mobcon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After boot restarts every account's sync schedule and calendar reminders (BootSyncThread),
 * then the direct push of the accounts (PingService START_SYNC).
 */
public class BootReceiver extends BroadcastReceiver
{
	static Context appContext;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			return;
		appContext = context.getApplicationContext();
		final BootSyncThread schedules = new BootSyncThread(this);
		schedules.start();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// push is on only once the schedules are restarted
					schedules.join();
				}
				catch (InterruptedException e)
				{
					return;
				}
				final Intent ping = new Intent(appContext, PingService.class);
				ping.setAction("START_SYNC");
				appContext.startService(ping);
			}
		}.start();
	}
}
