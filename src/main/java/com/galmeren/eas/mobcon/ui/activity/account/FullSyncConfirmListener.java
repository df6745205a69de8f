/*
 * When the full-sync dialog is confirmed, clears the stored sync data first and only then starts a
 * new sync.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class FullSyncConfirmListener implements DialogInterface.OnClickListener {

	final FullSync sync;

	FullSyncConfirmListener(FullSync activity) {
		sync = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		sync.clearSyncData();
		sync.startSync();
	}
}
