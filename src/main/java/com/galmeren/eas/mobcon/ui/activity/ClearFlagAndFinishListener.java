/*
 * View click handler that clears AppState.reminderActive before finishing the EASSync activity, so
 * the shared flag never outlives the screen.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;
import com.galmeren.eas.sorting.AppState;

final class ClearFlagAndFinishListener implements View.OnClickListener {
	final EASSync sync;

	ClearFlagAndFinishListener(final EASSync paramSync) {
		this.sync=paramSync;
	}

	public final void onClick(final View v) {
		AppState.reminderActive=false;
		this.sync.finish();
	}
}
