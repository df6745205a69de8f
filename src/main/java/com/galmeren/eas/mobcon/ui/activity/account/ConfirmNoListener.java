package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

/**
 * No on the certificate question: nothing is sent and the dialog closes.
 */
final class ConfirmNoListener implements DialogInterface.OnClickListener {
	final AccountSettings accountSettings;

	ConfirmNoListener(AccountSettings accountsettings) {
		accountSettings = accountsettings;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
