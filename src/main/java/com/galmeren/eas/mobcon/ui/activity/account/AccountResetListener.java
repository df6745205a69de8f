package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

/**
 * OK on the reset warning: the account's sync state is reset and the account set up again.
 */
final class AccountResetListener implements DialogInterface.OnClickListener {
	final AccountSettings accountSettings;

	AccountResetListener(AccountSettings accountsettings) {
		accountSettings = accountsettings;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		new SyncStateResetThread(accountSettings).start();
	}
}
