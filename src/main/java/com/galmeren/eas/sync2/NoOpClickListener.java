/*
 * Attached as the No button of the retry warning that SyncMessageHandler shows for code 12, so
 * declining restarts no sync.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;

/**
 * Listens for canceling a retry; does nothing
 * 
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	final SyncMessageHandler handler;

	NoOpClickListener(SyncMessageHandler messageHandler) {
		handler = messageHandler;
	}

	public final void onClick(DialogInterface dialog, int which) {

	}
}
