package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next onResume ask for the PIN once the lock time has passed.
 */
final class AccountSettingsScreenReceiver extends BroadcastReceiver {
	final AccountSettings accountSettings;

	AccountSettingsScreenReceiver(AccountSettings accountsettings) {
		accountSettings = accountsettings;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			accountSettings.pendingPinCheck = true;
		}
	}
}
