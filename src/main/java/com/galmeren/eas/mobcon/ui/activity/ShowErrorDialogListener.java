/*
 * Button handler for the dialog CollectionSaveListener shows when no collection was checked; it
 * reopens the dialog with id 2 on the owner's MenuGrid.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class ShowErrorDialogListener implements DialogInterface.OnClickListener {
	final CollectionSaveListener owner;

	ShowErrorDialogListener(final CollectionSaveListener paramCollectionSaveListener) {
		this.owner=paramCollectionSaveListener;
	}

	public final void onClick(final DialogInterface dialog, final int i) {
		this.owner.grid.showDialog(2);
	}
}
