/*
 * Dialog button handler that finishes MenuGrid, dismisses the dialog and clears
 * AppState.reminderActive, then opens the store page for this app's package. Unlike
 * MarketOpenFinishListener, it leaves EASSync.menuCounter unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import com.galmeren.eas.sorting.AppState;

final class MarketOpenListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	MarketOpenListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// The package name is taken from the running grid, so the page follows whatever package
		// the app is installed under.
		final Intent i=new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id="+this.grid.getPackageName()));
		this.grid.finish();
		dialog.dismiss();
		AppState.reminderActive=false;
		this.grid.startActivity(i);
	}
}
