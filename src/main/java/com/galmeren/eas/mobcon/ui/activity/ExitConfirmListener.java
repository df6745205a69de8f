package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.sorting.AppState;

/**
 * Closes the main menu when the user confirms exiting.
 */

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	ExitConfirmListener(MenuGrid menuGrid) {
		this.grid = menuGrid;
	}

	public final void onClick(DialogInterface d, int i) {
		d.dismiss();

		AppState.reminderActive = false;

		/*
		 * Menu counter resets after exiting the grid menu
		 */
		EASSync.menuCounter = 1;

		// These fields are static, so they outlive finish() and are reset here for the next menu
		// visit.
		grid.finish();

		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3)
			EASSync.menuCounter = 1;
	}
}
