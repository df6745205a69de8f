/*
 * Dialog button handler for the settings list whose click does nothing; the stored activity
 * reference is never read here.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class SettingsExpListCancelListener implements DialogInterface.OnClickListener {

    final SettingsExpList settings;

    SettingsExpListCancelListener(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {}

}
