/*
 * Yes button of the code 12 retry warning, which reaches the SyncController through the handler's
 * looper thread and calls retryEmailSync on it.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;

/**
 * Listens to confirm retry of a synchronization
 * 
 */
final class RetrySyncClickListener implements DialogInterface.OnClickListener {
	final SyncMessageHandler handler;

	RetrySyncClickListener(SyncMessageHandler handler) {
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SyncController.retryEmailSync(handler.loopThread.owner);
	}
}
