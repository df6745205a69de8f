package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class SortChoiceListener implements OnClickListener {
	final EmailExpList list;

	SortChoiceListener(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Marks the list not ready before the sort changes; reloadGroup runs after dismissal.
		EmailExpList.loaded = false;
		AlertDialog alertdialog = (AlertDialog) dialog;
		ListView choiceList = alertdialog.getListView();
		int radiocheck = choiceList.getCheckedItemPosition();
		// A reload from the store is asked for only when the field changes. Choices 0 and 3 both sort by DATE but
		// set different errorCode values. With no selection, the list still refreshes.
		switch (radiocheck) {
		case 0:
			if (!EASSync.dateField
					.equals("DATE")) {
				EmailExpList.markRefreshRequested(list);
			}
			EASSync.dateField = "DATE";
			EASSync.errorCode = 0;
			break;
		case 1:
			if (!EASSync.dateField
					.equals("sSUBJECT")) {
				EmailExpList.markRefreshRequested(list);
			}
			EASSync.dateField = "sSUBJECT";
			EASSync.errorCode = 1;
			break;

		case 2:
			if (!EASSync.dateField
					.equals("sFROM")) {
				EmailExpList.markRefreshRequested(list);
			}
			EASSync.dateField = "sFROM";
			EASSync.errorCode = 2;
			break;
		case 3:
			if (!EASSync.dateField
					.equals("DATE")) {
				EmailExpList.markRefreshRequested(list);
			}

			EASSync.dateField = "DATE";
			EASSync.errorCode = 3;
			break;

		default:
			break;
		}
		dialog.dismiss();
		list.reloadGroup();
	}
}
