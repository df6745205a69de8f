/*
 * A dialog button listener that clears AppState.reminderActive and then finishes the EASSync
 * activity it was built with.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.sorting.AppState;

final class SyncCancelListener implements DialogInterface.OnClickListener {
	final EASSync sync;

	SyncCancelListener(EASSync sync) {
		this.sync = sync;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		AppState.reminderActive = false;
		this.sync.finish();
	}
}
