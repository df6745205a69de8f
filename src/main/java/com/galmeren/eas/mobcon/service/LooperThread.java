/*
 * Gives the scheduler a background message loop. It prepares a Looper on this thread, installs a
 * new MessageHandler in the scheduler's handler field, then blocks inside Looper.loop until the
 * looper quits.
 */
package com.galmeren.eas.mobcon.service;

import android.os.Looper;

final class LooperThread extends Thread
{
	LooperThread(final SyncScheduler service)
	{
        this.controller = service;
	}
	
	@Override
	public final void run()
	{
		Looper.prepare();
		controller.handler = new MessageHandler(this);
		Looper.loop();
	}

	final SyncScheduler controller;
}
