package com.galmeren.eas.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Looper thread of a SyncManager. Its retryHandler runs again, on message 1, the Sync that
 * syncEmails handed over with the saved context, account, folder, sync request and handler.
 */
final class SyncThread extends Thread {
	final SyncManager manager;

	SyncThread(final SyncManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		Looper.prepare();
		manager.retryHandler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				if (message.what != 1) {
					return;
				}
				try {
					manager.syncEmails(manager.context, manager.account, manager.folder, manager.syncKey,
							manager.callbackHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Looper.loop();
	}
}
