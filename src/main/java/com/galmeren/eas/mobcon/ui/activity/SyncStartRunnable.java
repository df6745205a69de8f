package com.galmeren.eas.mobcon.ui.activity;

/**
 * Start actual synchronization. Ensure that the exceptions
 * thrown during sync are not escaped to the thread base class.
 */
final class SyncStartRunnable implements Runnable {
	final SyncMessageHandler2 handler;
	SyncStartRunnable(SyncMessageHandler2 messageHandler){
		this.handler =  messageHandler;
	}

	public final void run() {
		try {
			// Exceptions are dropped here so they never reach the thread's uncaught handler.
			handler.grid.runBackgroundSync();
		} catch (Exception e) {
		}
	}
}
