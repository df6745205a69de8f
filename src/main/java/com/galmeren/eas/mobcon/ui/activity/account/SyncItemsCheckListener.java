/*
 * Keeps the all row at position 0 of the collection multi-choice dialog in step with the
 * individual rows as they are ticked.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class SyncItemsCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final SettingsExpList settings;

    SyncItemsCheckListener(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }


	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		AlertDialog alt = (AlertDialog) dialog;
		ListView olv = alt.getListView();
		if (which == 0) {
			// The "all" option was checked (or unchecked)
			for (int i=1; i < olv.getCount(); i++) {
				olv.setItemChecked(i, isChecked);
			}
		} else {
			// Individual option checked (or unchecked)
			boolean everythingChecked = false;
			// The loop stops at the first unchecked row, so row 0 ends up checked only if every
			// row from 1 on is checked; unchecking row 3 of five clears row 0.
			for (int i=1; i < olv.getCount(); i++) {
				everythingChecked = olv.isItemChecked(i);
				if (!everythingChecked) break;
			}
			olv.setItemChecked(0, everythingChecked);
		}
	}
}
