package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

/**
 * Ignores the click; the settings reference is never used.
 */
final class EmptyDialogListener2 implements DialogInterface.OnClickListener {

    final SettingsExpList settings;

    EmptyDialogListener2(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {}

}
