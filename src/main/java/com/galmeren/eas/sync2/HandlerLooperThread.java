package com.galmeren.eas.sync2;

import android.os.Looper;

/**
 * Thread whose looper runs the handlers for progress messages from
 * synchronization
 */
final class HandlerLooperThread extends Thread {
	final SyncController owner;

	HandlerLooperThread(SyncController owner) {
		this.owner = owner;
	}

	/**
	 * Prepares a looper and creates the handlers on this thread
	 */
	public final void run() {
		Looper.prepare(); // creates message loop for the thread
		// Both handlers bind to this thread's looper, so their messages run here. The fields stay
		// null until this thread has started.
		owner.syncHandler = new SyncMessageHandler(this);
		owner.uiHandler = new ProgressForwardHandler(this);
		Looper.loop();
	}
}
