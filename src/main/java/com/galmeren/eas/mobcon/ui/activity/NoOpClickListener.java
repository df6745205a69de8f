package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

/**
 * When the user rejects the question whether the first sync shall be
 * repeated, nothing is done.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	final SyncMessageHandler2 handler;

	NoOpClickListener(SyncMessageHandler2 messageHandler){
		this.handler = messageHandler;
	}
	
	/**
	 * Nothing happens here; the standard AlertDialog button closes the dialog on its own.
	 */
	public final void onClick(DialogInterface d, int i) {
	}
}
