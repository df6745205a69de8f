/*
 * Dialog button handler that dismisses the dialog, clears AppState.reminderActive, resets
 * EASSync.menuCounter to 1 and finishes MenuGrid.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.sorting.AppState;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	ExitDialogListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// The dialog is dismissed before the activity finishes, so it does not outlive its window.
		dialog.dismiss();
		AppState.reminderActive=false;
		EASSync.menuCounter=1;
		this.grid.finish();
		AppState.reminderActive=false;
		if (EASSync.menuCounter==3)
			EASSync.menuCounter=1;
	}
}
