package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

/**
 * Yes on the certificate question: the server's certificate is accepted as it is and the account
 * is set up again.
 */
final class ConfirmYesListener implements DialogInterface.OnClickListener {
	final AccountSettings accountSettings;

	ConfirmYesListener(AccountSettings accountsettings) {
		accountSettings = accountsettings;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		accountSettings.account.setIgnoreSsl(1);
		accountSettings.reloadDialog();
	}
}
