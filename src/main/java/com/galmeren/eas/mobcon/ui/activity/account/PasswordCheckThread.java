package com.galmeren.eas.mobcon.ui.activity.account;

/**
 * Checks a newly entered password with the server and stores it (message 3 on success).
 */
final class PasswordCheckThread extends Thread {
	final AccountSettings accountSettings;

	PasswordCheckThread(AccountSettings accountsettings) {
		accountSettings = accountsettings;
	}

	@Override
	public final void run() {
		AccountSettings.updateAccount(accountSettings);
	}
}
