/*
 * Settings-list dialog button handler that finishes the SettingsExpList activity only when
 * PolicyManager.deviceWiped is set; with the flag clear, the click leaves it open.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class SettingsFinishOnWipeListener implements DialogInterface.OnClickListener {

    final SettingsExpList settings;

    SettingsFinishOnWipeListener(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }


	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (PolicyManager.deviceWiped) {
            settings.finish();
        }
	}

}
