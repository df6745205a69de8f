/*
 * Negative-button handler for the prompt offering to open account settings; its empty body leaves
 * all state unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class OpenAccountSettingsCancelListener implements
		DialogInterface.OnClickListener {
	final SettingsExpList list;

	OpenAccountSettingsCancelListener(SettingsExpList settingsListener) {
		this.list = settingsListener;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
