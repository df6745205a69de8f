/*
 * Dialog button handler that clears AppState.reminderActive and resets EASSync.menuCounter to 1,
 * then finishes MenuGrid and dismisses the dialog. It differs from FinishResetListener only in
 * dismissing after finish.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.sorting.AppState;

final class ResetAndFinishListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	ResetAndFinishListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		AppState.reminderActive=false;
		EASSync.menuCounter=1;
		this.grid.finish();
		dialog.dismiss();
	}
}
