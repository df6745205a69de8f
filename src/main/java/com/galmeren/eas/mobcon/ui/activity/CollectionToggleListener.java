/*
 * Multi-choice click handler that keeps the "all" entry at position 0 of the collection dialog
 * consistent with the rows below it.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class CollectionToggleListener implements DialogInterface.OnMultiChoiceClickListener {
	final MenuGrid grid;

	CollectionToggleListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		int i=0;
		final AlertDialog alert=(AlertDialog)dialog;
		final ListView list=alert.getListView();
		// position 0 is the "all" entry: it toggles every other item and follows their combined state
		if (0==which) {
			// Checking or unchecking the "all" entry gives every other row the same state.
			for (i=1;i<list.getCount();)
				list.setItemChecked(i++, isChecked);
		} else {
			i=1;
			boolean lastState=false;
			// The loop stops at the first unchecked row, so lastState ends true only when every
			// row from 1 on is checked. For example, rows 1 and 2 checked but row 3 not gives
			// false; a list with only row 0 also leaves it false.
			for (;i<list.getCount();i++) {
				lastState=list.isItemChecked(i);
				if (!lastState)
					break;
			}
			list.setItemChecked(0, lastState);
		}
	}
}
