package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.sorting.AppState;

/**
 * Open the given URI, then close the main menu.
 */
final class ViewUriListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;
	private final Uri uri;

	ViewUriListener(MenuGrid menuGrid, Uri uri) {
		this.grid = menuGrid;
		this.uri = uri;
	}

	public final void onClick(DialogInterface d, int i) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The view is started before the menu finishes; the static menu state is then reset for
		// the next visit.
		grid.startActivity(intent);
		d.dismiss();
		
		/*
		 * Menu counter resets after exiting the grid menu
		 */
		EASSync.menuCounter = 1;
		AppState.reminderActive = false;
		grid.finish();
		AppState.reminderActive = false;
	}
}
