/*
 * Stores the row picked in the email-theme list dialog as SettingsExpList.emailTheme (0 or 1),
 * leaving it unchanged when neither row is checked; nothing is saved to the database here.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class EmailThemeChoiceListener implements DialogInterface.OnClickListener {
	final SettingsExpList list;

	EmailThemeChoiceListener(SettingsExpList settingsListener) {
		this.list = settingsListener;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		ListView view = ((AlertDialog) dialogInterface).getListView();
		view.getCheckedItemPositions();
		if (view.getCheckedItemPositions().get(0)) {
			this.list.emailTheme = 0;
		} else if (view.getCheckedItemPositions().get(1)) {
			this.list.emailTheme = 1;
		}
	}
}
