/*
 * Dialog button handler that clears AppState.reminderActive and then finishes the EASSync
 * activity, so the flag is reset before the screen goes away.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.sorting.AppState;

final class ClearFlagAndFinishDialogListener implements DialogInterface.OnClickListener {
	final EASSync sync;

	ClearFlagAndFinishDialogListener(final EASSync paramSync) {
		this.sync=paramSync;
	}

	public final void onClick(final DialogInterface dialog, final int i) {
		AppState.reminderActive=false;
		this.sync.finish();
	}
}
