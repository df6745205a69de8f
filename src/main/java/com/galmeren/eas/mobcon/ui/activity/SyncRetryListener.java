package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * Handle the decision of the user to retry a failed first sync.
 */
final class SyncRetryListener implements DialogInterface.OnClickListener {
	final SyncMessageHandler2 handler;
	
	 SyncRetryListener (SyncMessageHandler2 messageHandler){
		this.handler = messageHandler;
	}
	public final void onClick(DialogInterface d, int i) {
		// Yes on the code 12 dialog restarts the full sync.
		handler.grid.retrySync();
	}
}
