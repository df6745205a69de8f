/*
 * Dialog button handler that clears AppState.reminderActive and resets EASSync.menuCounter to 1
 * before dismissing the dialog and finishing MenuGrid, so the shared state is reset first.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.sorting.AppState;

final class FinishResetListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	FinishResetListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		AppState.reminderActive=false;
		EASSync.menuCounter=1;
		dialog.dismiss();
		this.grid.finish();
	}
}
