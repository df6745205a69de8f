/*
 * Dialog button handler that clears AppState.reminderActive, resets EASSync.menuCounter to 1 and
 * finishes MenuGrid, then opens the store page for this app's package with a VIEW intent.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import com.galmeren.eas.sorting.AppState;

final class MarketOpenFinishListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	MarketOpenFinishListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		AppState.reminderActive=false;
		final Intent i=new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id="+this.grid.getPackageName()));
		EASSync.menuCounter=1;
		this.grid.finish();
		dialog.dismiss();
		// The activity is started after finish because finish only schedules the end of the
		// activity, so the launch still goes out from this context.
		this.grid.startActivity(i);
	}
}
