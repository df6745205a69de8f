/*
 * Timer task that, when it fires, starts a fresh thread running HomeLaunchRunnable, so the
 * activity launch happens off the Timer's own thread.
 */
package com.galmeren.eas.mobcon.service;

import java.util.TimerTask;

final class HomeLauncherTask extends TimerTask
{
	HomeLauncherTask(final SMSReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public final void run()
	{
		new Thread(new HomeLaunchRunnable(this)).start();
	}

	final SMSReceiver receiver;
}
