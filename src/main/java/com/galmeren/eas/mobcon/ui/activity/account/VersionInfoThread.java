package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.account.AccountManager;

/**
 * Asks the server which protocol versions it supports, then starts the provisioning. A failure
 * reaches the handler as message 0 with its text.
 */
final class VersionInfoThread extends Thread {
	final AccountSettings accountSettings;

	VersionInfoThread(AccountSettings accountsettings) {
		accountSettings = accountsettings;
	}

	@Override
	public final void run() {
		try {
			AccountManager.checkProtocolVersion(accountSettings.context, accountSettings.account);
		} catch (Exception e) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			accountSettings.accountHandler.sendMessage(message);
			return;
		}
		AccountSettings.startAccountSetup(accountSettings);
	}
}
