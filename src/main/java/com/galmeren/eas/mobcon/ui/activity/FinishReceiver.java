/*
 * Broadcast receiver that finishes its MenuGrid on every intent it receives, without checking the
 * action. It then clears AppState.reminderActive and moves EASSync.menuCounter back to 1 only when
 * the counter was 3.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.galmeren.eas.sorting.AppState;

final class FinishReceiver extends BroadcastReceiver {
	final MenuGrid grid;

	FinishReceiver(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onReceive(final Context paramContext, final Intent paramIntent) {
		this.grid.finish();
		AppState.reminderActive=false;
		if (EASSync.menuCounter==3)
			EASSync.menuCounter=1;
	}
}
